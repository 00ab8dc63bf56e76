/*
 * Data class, equal by value, whose deeplink and fallback are nullable and default to null.
 */
package com.galsavik.jioads.instreamads.vastparser.model

data class CtaUrl(var deeplink: String? = null, var fallback: String? = null)
