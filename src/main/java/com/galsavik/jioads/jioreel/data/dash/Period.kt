/*
 * Describes one stream period by its long-valued timing, an optional VAST id and its type.
 */
package com.galsavik.jioads.jioreel.data.dash

internal data class Period(
    val id: String,
    val startTime: Long,
    val endTime: Long,
    val duration: Long,
    val vastId: String?,
    val type: PeriodType,
)
