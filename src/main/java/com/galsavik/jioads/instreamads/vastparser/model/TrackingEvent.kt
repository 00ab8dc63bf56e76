/*
 * Immutable data pair of an event string and tracking URL, both nullable and null by default.
 */
package com.galsavik.jioads.instreamads.vastparser.model

data class TrackingEvent(val event: String? = null, val trackingUrl: String? = null)
