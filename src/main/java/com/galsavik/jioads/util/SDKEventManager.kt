/*
 * Keeps a lazily created single manager holding a list of listeners, which releaseResources
 * notifies with EVENT_RELEASE_SDK before dropping both the list and the instance.
 */
package com.galsavik.jioads.util

class SDKEventManager private constructor() {
    /**
     * Becomes null only in releaseResources, which is why each method checks it first.
     */
    private var eventListeners: MutableList<EventListener>? = ArrayList()

    fun addListener(event: EventListener) {
        if(eventListeners != null) {
            eventListeners!!.add(event)
        }
    }

    fun removeListener(event: EventListener?) {
        if (eventListeners != null && event != null) {
            eventListeners!!.remove(event)
        }
    }

    fun releaseResources() {
        if (eventListeners != null) {
            if (eventListeners!!.isNotEmpty()) {
                eventListeners!!.forEach {
                    it?.onEventFire(EventListener.EVENT_RELEASE_SDK)
                }
                eventListeners!!.clear()
            }
        }
        // After this the list is null, so add and remove on this old object do nothing, and the
        // next getInstance builds a fresh manager.
        eventListeners = null
        sdkEventManager = null
    }

    interface EventListener {
        fun onEventFire(event: String)
        companion object {
            const val EVENT_RELEASE_SDK = "release"
        }
    }

    companion object {
        private var sdkEventManager: SDKEventManager? = null

        fun getInstance(): SDKEventManager {
            if (sdkEventManager == null) {
                sdkEventManager = SDKEventManager()
            }
            return sdkEventManager as SDKEventManager
        }
    }
}
