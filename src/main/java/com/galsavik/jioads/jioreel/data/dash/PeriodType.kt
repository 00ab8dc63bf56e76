/*
 * Marks a period as having no special type, as an ad or as a slate.
 */
package com.galsavik.jioads.jioreel.data.dash

internal enum class PeriodType {
    TYPE_NONE,
    TYPE_AD,
    TYPE_SLATE
}
