/*
 * Maps clip type strings to constants; from returns null for unknown strings.
 */
package com.galsavik.jioads.jioreel.data

enum class ClipType(val type: String) {
    CONTENT("content"), AD("ad");

    companion object {
        private val map = values().associateBy(ClipType::type)
        fun from(type: String) = map[type]
    }
}
