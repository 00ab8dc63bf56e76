/*
 * Pairs a markers string with a content URL, neither nullable.
 */
package com.galsavik.jioads.jioreel.data

internal data class VodHeaders(val markers: String, val contentUrl: String)
