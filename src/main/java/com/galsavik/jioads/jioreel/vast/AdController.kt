/*
 * Collects per-ad tracking and click data from parsed VAST ads and VOD clip lists into in-memory
 * maps, keyed by ad id or clip id, and answers lookups from the player. The store methods take
 * linear data from the wrapper or the inline ad and append whatever is already stored under the
 * ad's wrapperID. They then substitute the ADSERVINGID and UNIVERSALADID macros and write the
 * result under the ad's own id. A parent must therefore be stored before its child for the child
 * to inherit the parent's trackers. Click destinations are kept in three maps: deeplink,
 * click-through and brand. Most methods log exceptions instead of throwing them.
 */
package com.galsavik.jioads.jioreel.vast

import android.text.TextUtils
import com.galsavik.jioads.instreamads.vastparser.model.ClickTracking
import com.galsavik.jioads.instreamads.vastparser.model.Linear
import com.galsavik.jioads.instreamads.vastparser.model.TrackingEvent
import com.galsavik.jioads.instreamads.vastparser.model.VastAd
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.instreamads.vastparser.model.VideoClicks
import com.galsavik.jioads.jioreel.data.ClipType
import com.galsavik.jioads.jioreel.data.VodClips
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

internal class AdController {

    /**
     * Event trackers keyed by ad id or clip id. storeTrackingUrls returns this same map object,
     * not a copy, so callers see later writes.
     */
    private val mTrackingEvents: HashMap<String, List<TrackingEvent>> =
        HashMap<String, List<TrackingEvent>>()

    /**
     * Click tracker lists keyed by ad id or clip id. The shown code never reassigns this field,
     * and it reads it with !!.
     */
    private var mClickTrackingUrls: HashMap<String, List<String?>?>? = HashMap()


    /**
     * Click-through URLs. storeClickThroughUrl, storeVodTrackers and the fallback branch of
     * storeVastDeepLinkUrl all write here, so whichever call runs last for an id wins.
     */
    private val mClickThroughUrl = HashMap<String, String?>()

    private var vastDeepLinkUrl: HashMap<String, String?> = HashMap()
    private var vastBrandUrl:HashMap<String, String?> = HashMap()

    /**
     * Replaced as a whole on each storeVodTrackers call.
     */
    val vodClipList = ArrayList<VodClips>()


    /**
     * Create the trackers map (EventName-List<TrackerUrls>) from finalVastModel
     * @param vastAd VastAd from which you have to get trackers
     * @param finalVastModel VastModel which have trackers
     */



    fun storeTrackingUrls(
        vastAd: VastAd?,
        finalVastModel: VastModel?
    ): HashMap<String, List<TrackingEvent>> {
        // Holds at most one entry, this ad's event list, and is merged into mTrackingEvents
        // afterwards.
        val trackerMap: HashMap<String, List<TrackingEvent>> = HashMap()
        var trackingEvents: MutableList<TrackingEvent> = ArrayList()

        // Get the inline linear and wrapper linear
        val inlineLinear: Linear? = finalVastModel?.getInlineLinear(vastAd)
        val wrapperLinear: Linear? = finalVastModel?.getWrapperLinear(vastAd)


        try {

            // When vastAd is null nothing is stored, and the map is returned unchanged.
            if (vastAd != null) {

                //store wrapper creative trackers in linear trackers list
                if (vastAd.wrapper != null && vastAd.wrapper!!.creatives != null && vastAd.wrapper!!
                        .creatives!!.size >= 1
                ) {
                    if (wrapperLinear?.trackingEvents != null) {
                        trackingEvents.addAll(wrapperLinear.trackingEvents!!)
                    } //wrapper registered
                } else if (vastAd.inline != null && vastAd.inline!!.creatives != null && vastAd
                        .inline!!.creatives!!.size >= 1
                ) {
                    if (inlineLinear?.trackingEvents != null) {
                        trackingEvents.addAll(inlineLinear.trackingEvents!!)
                    } // if inline came directly without wrapper

                }


                // if parent eventList exist on wrapperId (see got parent Events)
                if (mTrackingEvents.containsKey(vastAd.wrapperID)) { // == parent came with wrapper ID
                    if (mTrackingEvents[vastAd.wrapperID] != null) {
                        trackingEvents.addAll(mTrackingEvents[vastAd.wrapperID]!!)
                    }
                }

                // Macro replacements of tracking events ...
                trackingEvents = replaceVastMacros1(vastAd, trackingEvents)!!
                trackerMap[vastAd.id] = trackingEvents
            }
            if (trackerMap.size > 0) {
                // putAll replaces any earlier list stored under the same ad id.
                mTrackingEvents.putAll(trackerMap)
            }
            // Returns the whole shared map, covering every ad stored so far, not only this ad.
            return mTrackingEvents
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
            return mTrackingEvents
        }
    }


    fun storeClickThroughUrl(
        vastAd: VastAd?,
        finalVastModel: VastModel?
    ) {
        var clickThroughUrl: String?=null
        val inlineLinear: Linear? = finalVastModel?.getInlineLinear(vastAd)
        val wrapperLinear: Linear? = finalVastModel?.getWrapperLinear(vastAd)

        try {
            // If the wrapper linear has any VideoClicks, the inline one is not consulted, even
            // when the wrapper's clickUrl is null.
            val wrapperVideoClick: VideoClicks? = wrapperLinear?.videoClick
            if (wrapperVideoClick != null) {
                clickThroughUrl = wrapperVideoClick.clickUrl
            } else {
                val inlineVideoClick: VideoClicks? = inlineLinear?.videoClick
                if (inlineVideoClick != null) {
                    clickThroughUrl = inlineVideoClick.clickUrl
                }
            }
            // A null ad or an empty URL stores nothing and keeps any earlier entry for this id.
            if (!TextUtils.isEmpty(clickThroughUrl) && vastAd != null) {
                if (clickThroughUrl != null) {
                    // Removes line breaks that were inside the URL text before the macros are
                    // substituted.
                    clickThroughUrl = clickThroughUrl.replace("\n", "")
                }
                mClickThroughUrl[vastAd.id] = replaceVastMacros(vastAd, clickThroughUrl)
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
    }

    fun storeClickTrackingUrls(
        vastAd: VastAd?,
        finalVastModel: VastModel?
    ) {
        var clickTracker: MutableList<String?>? = ArrayList()
        val inlineLinear: Linear? = finalVastModel?.getInlineLinear(vastAd)
        val wrapperLinear: Linear? = finalVastModel?.getWrapperLinear(vastAd)
        var videoClick: VideoClicks?

        try {
            // The source is chosen by whether a wrapper object exists at all, not by the creative
            // count that storeTrackingUrls checks.
            videoClick = if (vastAd?.wrapper != null) {
                wrapperLinear?.videoClick
            } else {
                inlineLinear?.videoClick
            }
            // Without a click tracking list on the chosen VideoClicks, nothing is stored, and the
            // parent's trackers are not inherited either.
            if (videoClick?.clickTrackingUrls != null) {
                for (clickTracking: ClickTracking in videoClick?.clickTrackingUrls!!) clickTracker!!.add(
                    clickTracking.trackingUrl
                )
                if (vastAd != null) {
                    // Appends the parent wrapper's click trackers after this ad's own trackers.
                    if (mClickTrackingUrls!!.containsKey(vastAd.wrapperID)) {
                        if (mClickTrackingUrls!![vastAd.wrapperID] != null) clickTracker!!.addAll(
                            mClickTrackingUrls!![vastAd.wrapperID]!!
                        )
                    }
                    // An empty list is never stored, so getClickTrackingUrl keeps returning
                    // whatever was there before.
                    if (clickTracker!!.size > 0) {
                        // keep the unreplaced trackers when no replaced list is returned
                        clickTracker = (replaceVastMacros(
                            vastAd,
                            clickTracker
                        ) ?: clickTracker) as MutableList<String?>?
                        mClickTrackingUrls!![vastAd.id] = clickTracker
                    }
                }
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
    }


    /**
     * It can be deeplink, fallback , brandAppUrl
     */

    fun storeVastDeepLinkUrl(vastAd: VastAd?){
        try {
            // Only inline ads are read, so a wrapper-only ad stores no deeplink or brand URL.
            if(vastAd?.inline != null){
                // Only the first creative's CTA parameters are examined.
                val imgCtaUrl = vastAd.inline?.creatives?.get(0)?.linear?.adParams?.ctaUrl
                if(imgCtaUrl != null){
                    var deeplink = imgCtaUrl.deeplink
                    if(!deeplink.isNullOrEmpty()){
                        vastDeepLinkUrl[vastAd.id] = replaceVastMacros(vastAd, deeplink)
                    }

                    var fallbackUrl = imgCtaUrl.fallback
                    if(!fallbackUrl.isNullOrEmpty()){
                        // The CTA fallback overwrites the click-through URL. getClickUrl and
                        // getClickThroughUrl then return it instead of the VideoClicks URL when
                        // this call runs after storeClickThroughUrl.
                        mClickThroughUrl[vastAd.id] = replaceVastMacros(vastAd, fallbackUrl)
                    }

                }else{
                    // no CTA url: take deeplink and brand urls from the inline extensions
                    val extension = vastAd.inline?.extensions
                    if (extension != null) {
                        if (extension.size > 0) {
                            // Each extension with a non-empty value overwrites the previous one,
                            // so the last matching extension wins.
                            for (sodm in extension) {
                                if (vastDeepLinkUrl != null) {
                                    var deeplinkurl = sodm.deeplinkurl
                                    if(!deeplinkurl.isNullOrEmpty()){
                                        vastDeepLinkUrl[vastAd.id] = replaceVastMacros(vastAd, deeplinkurl)
                                    }

                                }
                                if (vastBrandUrl != null) {
                                    var brandappurl = sodm.brandurl
                                    if(!brandappurl.isNullOrEmpty()){
                                        vastBrandUrl[vastAd.id] = replaceVastMacros(vastAd, brandappurl)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (e:Exception){
            JioLog.e(Utility.printStacktrace(e))
        }
    }

    /**
     * Registers the trackers of each clip under its clipId, numbers the ad clips and keeps the
     * list. The click tracker list is written even when it is null, which replaces any earlier
     * entry.
     */
    fun storeVodTrackers(vodClips: List<VodClips>) {
        var adNumber = 0
        vodClips.forEachIndexed { index, vodClip ->
            vodClip.trackingEvents?.let {
                mTrackingEvents[vodClip.clipId] = it.toMutableList()
            }
            vodClip.clickThroughUrl?.let {
                mClickThroughUrl[vodClip.clipId] = it
            }
            mClickTrackingUrls!![vodClip.clipId] = vodClip.clickTrackerUrls
            // The first clip passes its own startTime. Every later clip passes the endTime of the
            // clip before it.
            if(index == 0){
                vodClip.setCustomProperties(vodClip.startTime)
            } else {
                vodClip.setCustomProperties(vodClips[index - 1].endTime)
            }

            // Consecutive ad clips are numbered from 1, and any non-ad clip resets the count. For
            // example, AD, AD, CONTENT, AD gives indices 1, 2, unchanged, 1.
            if(vodClip.type == ClipType.AD) {
                adNumber += 1
                vodClip.index = adNumber
            }else{
                adNumber = 0
            }

        }
        vodClipList.clear()
        vodClipList.addAll(vodClips)
    }


    /**
     * Rebuilds each event with its macros substituted. Events with an empty URL are added as they
     * are.
     */
    private fun replaceVastMacros1(
        vastAd: VastAd?,
        events: List<TrackingEvent>?
    ): MutableList<TrackingEvent>? {
        var newEvents: MutableList<TrackingEvent> = ArrayList()
        for (event: TrackingEvent in events!!) {
            if (!TextUtils.isEmpty(event.trackingUrl)) {
                val e = TrackingEvent(
                    event.event,
                    replaceVastMacros(vastAd, event.trackingUrl)
                )
                newEvents.add(e)
            } else {
                newEvents.add(event)
            }
        }
        return newEvents
    }

    /**
     * Returns null when the ad or the list is null. Otherwise it returns a new list of the same
     * size, in the same order.
     */
    private fun replaceVastMacros(vastAd: VastAd?, trackers: List<String?>?): List<String?>? {
        var newTrackers: MutableList<String?>? = null
        if (vastAd != null && trackers != null) {
            newTrackers = ArrayList()
            for (tracker: String? in trackers) newTrackers.add(
                replaceVastMacros(
                    vastAd,
                    tracker
                )
            )
        }
        return newTrackers
    }

    /**
     * Substitutes ADSERVINGID with the inline adservingId. It substitutes UNIVERSALADID with the
     * first inline creative's universalAdId, or with the first wrapper creative's when the inline
     * one is empty. A macro whose value is empty is left in the URL.
     */
    private fun replaceVastMacros(vastAd: VastAd?, urlName: String?): String? {
        var mUrlName = urlName
        val adServingId: String? = vastAd?.inline?.adservingId
        if (!TextUtils.isEmpty(adServingId)) {
            mUrlName = Utility.replaceKey(
                mUrlName, "ADSERVINGID",
                adServingId, true
            )
        }

        val universalAdId: String? =
            if (!TextUtils.isEmpty(vastAd?.inline?.creatives?.get(0)?.universalAdId)) {
                vastAd?.inline?.creatives?.get(0)?.universalAdId
            } else {
                vastAd?.wrapper?.creatives?.get(0)?.universalAdId
            }
        if (!TextUtils.isEmpty(universalAdId)) {
            mUrlName = Utility.replaceKey(
                mUrlName, "UNIVERSALADID",
                universalAdId, true
            )
        }
        return mUrlName
    }


    /*Function to get tracking trackingUrls for given event & adId   */
    fun getTrackingUrl(event: String, adId: String): MutableList<String>?{
        // Returns an empty list, never null, when the id is unknown or no event matches.
        val trackingUrls: MutableList<String> = ArrayList()
        try {
            if (!mTrackingEvents.isEmpty() && mTrackingEvents[adId] != null) {
                for (trackingEvent: TrackingEvent in mTrackingEvents[adId]!!) {
                    // The event name is compared ignoring case, so "start" matches a stored
                    // "Start".
                    if (trackingEvent.event.equals(event, ignoreCase = true)) trackingUrls.add(
                        trackingEvent.trackingUrl!!
                    )
                }
            }
            return trackingUrls
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
            return trackingUrls
        }
    }

    fun getClickTrackingUrl(adId: String): MutableList<String?> {
        // Returns a copy of the stored list, so callers can change it without touching the map.
        val clickTrackerUrl: MutableList<String?> = ArrayList()
        try {
            if (mClickTrackingUrls!!.size > 0) {
                if (mClickTrackingUrls!![adId] != null) {
                    clickTrackerUrl.addAll(mClickTrackingUrls!![adId]!!)
                }
            }
            return clickTrackerUrl
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
            return clickTrackerUrl
        }
    }

    /**
     * Prefers a stored deeplink, then the click-through URL. For example, with no deeplink and a
     * stored "" it returns null. With neither entry stored it returns "".
     */
    fun getClickUrl(adId: String): String? {
        var clickThroughUrl: String? = ""
        val vastDeeplinkUrl = if(vastDeepLinkUrl?.get(adId) !=null) {
            vastDeepLinkUrl?.get(adId).toString()
        } else {
            ""
        }

        if (vastDeeplinkUrl.isNotEmpty()) {
            clickThroughUrl = vastDeeplinkUrl
        }else{
            if (mClickThroughUrl[adId] != null) {
                clickThroughUrl = mClickThroughUrl[adId].toString()
                if (clickThroughUrl.isEmpty()) {
                    return null
                }
            }
        }
        return clickThroughUrl
    }

    /**
     * Reads only the click-through map and ignores any deeplink, which getClickUrl would prefer.
     */
    fun getClickVideoUrl(adId: String): String? {
        var clickVideoUrl: String? = null
        if (mClickThroughUrl != null && mClickThroughUrl[adId] != null) {
            clickVideoUrl = mClickThroughUrl[adId].toString()
        }
        return clickVideoUrl
    }

    /**
     * Returns the brand URL that storeVastDeepLinkUrl stored from the inline extensions, or null
     * when there is none.
     */
    fun getBrandClickUrl(adId: String): String? {
        var brandAppUrl: String? = null
        if (vastBrandUrl!=null && vastBrandUrl!![adId] != null) {
            brandAppUrl = vastBrandUrl!![adId].toString()
        }
        return brandAppUrl
    }

    /**
     * Returns the stored click-through URL as it is, including "", and null when the id has none.
     */
    fun getClickThroughUrl(adId: String): String? {
        var clickThroughUrl: String? = null
            if (mClickThroughUrl[adId] != null) {
                clickThroughUrl = mClickThroughUrl[adId].toString()
            } else {
                return null
            }
        return clickThroughUrl
    }
}
