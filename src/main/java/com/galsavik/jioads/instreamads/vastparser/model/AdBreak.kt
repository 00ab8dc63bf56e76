/*
 * Mutable holder for one ad break; strings default to empty and tracking events to an empty list.
 */
package com.galsavik.jioads.instreamads.vastparser.model

class AdBreak() {

    /**
     * Reading any of the three lateinit fields before it is set throws.
     */
    lateinit var adSource: AdSource
    lateinit var wrappedElement: WrappedElement
    var breakType: String = ""
    var timeOffset: String = ""
    var breakId: String = ""
    lateinit var vastData: VastData
    var trackingEvents: ArrayList<TrackingEvent> = arrayListOf()
}
