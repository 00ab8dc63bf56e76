/*
 * Holds one click tracking URL, which must be given at construction.
 */
package com.galsavik.jioads.instreamads.vastparser.model

class ClickTracking(var trackingUrl: String) {
}
