/*
 * Turns JSON text into model objects for the xray view. parseConfigResponse maps a config payload
 * into a MasterXrayResponse. parseAdResponse walks a nested ad response, parses each embedded ad
 * with JioXrayParser, and keeps only the ads for which ImageSelection picks an image size near the
 * requested one. Both are stateless companion functions, so they need no instance and no call
 * order. The config parser catches every exception and returns null; the ad parser lets errors in
 * the outer envelope propagate but logs and skips failures inside individual entries.
 */
package com.galsavik.jioads.xrayview

import android.text.TextUtils
import com.galsavik.jioads.nativeads.ImageDataHolder
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.xrayview.models.MasterXrayResponse
import org.json.JSONObject

class JsonParser {

    companion object {
        /**
         * Returns null when data is null or empty, or when anything throws while parsing (such as
         * malformed JSON), after printing the stack trace. Otherwise it returns a response with
         * fields set only for keys that are present; warmup is never set here and keeps its
         * default.
         */
        fun parseConfigResponse(data: String?): MasterXrayResponse? {
            if (!TextUtils.isEmpty(data)) {
                try {
                    val mMasterXrayResponse = MasterXrayResponse()
                    val jsonMasterResponse = JSONObject(data)
                    // has() guards each field so a missing key keeps the model's null instead of
                    // the empty string that optString would return.
                    if (jsonMasterResponse.has("primaryContentId"))
                        mMasterXrayResponse.primaryContentId =
                            jsonMasterResponse.optString("primaryContentId")

                    if (jsonMasterResponse.has("contentId"))
                        mMasterXrayResponse.contentId = jsonMasterResponse.optString("contentId")

                    if (jsonMasterResponse.has("contentSource"))
                        mMasterXrayResponse.contentSource =
                            jsonMasterResponse.optString("contentSource")

                    // "slots" must be an object keyed by slot id; if it is missing or not an
                    // object, slots stays null, while an empty object gives an empty list.
                    if (jsonMasterResponse.has("slots")) {
                        val jsonSlotList = jsonMasterResponse.optJSONObject("slots")
                        if (jsonSlotList != null) {
                            val keys: Iterator<String> = jsonSlotList.keys()
                            val slotDataList = arrayListOf<MasterXrayResponse.Slots>()
                            while (keys.hasNext()) {
                                val slotId = keys.next()
                                // Entries whose value is not an object are skipped silently; list
                                // order follows the key iteration order of the JSONObject.
                                val slotsInner = jsonSlotList.optJSONObject(slotId)
                                if (slotsInner != null) {
                                    val mSlotData = MasterXrayResponse.Slots.SlotData()
                                    // optLong gives 0 for a missing or unconvertible timestamp, so
                                    // a slot like {"startTimeStamp":5} gets an end of 0 rather
                                    // than failing.
                                    val startTimeStamp: Long = slotsInner.optLong("startTimeStamp")
                                    val endTimeStamp: Long = slotsInner.optLong("endTimeStamp")
                                    // The product array is stored as raw JSON without parsing, and
                                    // is null when the slot has no array under "product".
                                    val productList = slotsInner.optJSONArray("product")
                                    mSlotData.startTimeStamp = startTimeStamp
                                    mSlotData.endTimeStamp = endTimeStamp
                                    val mSlots = MasterXrayResponse.Slots()
                                    mSlots.slotId = slotId
                                    mSlots.slotData = mSlotData
                                    mSlots.product = productList
                                    slotDataList.add(mSlots)
                                }
                            }
                            mMasterXrayResponse.slots = slotDataList
                        }
                    }
                    return mMasterXrayResponse
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }

        /**
         * Returns the ads that got a matching image plus a map of image holders; if "success" is
         * not true or "result"/"asi" is absent, both come back empty.
         */
        fun parseAdResponse(
            response: String?,
            pSelectedImageSize: IntArray?,
        ): Pair<ArrayList<PrismAdModel>, HashMap<String, ImageDataHolder>> {
            // pSelectedImageSize must be non-null with at least two entries, width first and
            // height second, or this line throws before any parsing.
            val imageAvailable = Pair(pSelectedImageSize!![0], pSelectedImageSize[1])

            val adModelList = arrayListOf<PrismAdModel>()
            val imageMap = hashMapOf<String, ImageDataHolder>()
            // The envelope is parsed outside every try block, so invalid JSON here, or a "result"
            // that is not an object at getJSONObject, throws to the caller.
            val rootObject = JSONObject(response)
            if (rootObject.has("success")) {
                val successResponse = rootObject.optString("success")
                // toBoolean accepts only "true" ignoring case, so a JSON true or "TRUE" passes but
                // "1" or "yes" does not.
                if (!TextUtils.isEmpty(successResponse) && successResponse.toBoolean()) {
                    if (rootObject.has("result")) {
                        val asiResponse = rootObject.getJSONObject("result")
                        if (asiResponse.has("asi")) {
                            val asiObjectYLike = asiResponse.optJSONObject("asi")
                            // Path walked is result.asi.<key>.cmps.dd.<key>.ads.<adId>.ad; each
                            // `continue` on a null skips that branch when a level is missing or
                            // not an object.
                            val keys1: Iterator<String> = asiObjectYLike.keys()
                            while (keys1.hasNext()) {
                                // This outer try logs and skips one asi entry if anything in it
                                // throws outside the per-ad handling.
                                try {
                                    val key = keys1.next()
                                    val asiObject: JSONObject =
                                        asiObjectYLike.optJSONObject(key) ?: continue
                                    val cmpsObjectResponse =
                                        asiObject.optJSONObject("cmps") ?: continue
                                    val ddObject = cmpsObjectResponse.optJSONObject("dd") ?: continue
                                    val ddObjectKeys = ddObject.keys()
                                    while (ddObjectKeys.hasNext()) {
                                        try {
                                            val ddObjectKey = ddObjectKeys.next()

                                            val cmptObject =
                                                ddObject.optJSONObject(ddObjectKey) ?: continue
                                            val adObjectYLike =
                                                cmptObject.optJSONObject("ads") ?: continue
                                            val keys: Iterator<String> = adObjectYLike.keys()
                                            while (keys.hasNext()) {
                                                val adId = keys.next()
                                                JioLog.e("AdId: $adId")
                                                val jsonAdObj = adObjectYLike.optJSONObject(adId)
                                                // A null jsonAdObj, meaning the value under adId is
                                                // not an object, is ignored by the safe call.
                                                jsonAdObj?.let {
                                                    try {
                                                        // The "ad" field holds JSON encoded as a string, so
                                                        // it is parsed a second time; an empty value skips
                                                        // this ad through return@let.
                                                        val outerAdString: String =
                                                            it.optString("ad")
                                                        if (TextUtils.isEmpty(outerAdString)) {
                                                            return@let
                                                        }
                                                        val finalRootResponse = JSONObject(
                                                            outerAdString
                                                        )
                                                        val mPrismAdModel: PrismAdModel =
                                                            JioXrayParser().parseJsonResponse(
                                                                finalRootResponse
                                                            )
                                                        // The key under ads becomes the model's productId,
                                                        // overriding whatever the parser set.
                                                        mPrismAdModel.productId = adId

                                                        val mCustomImageAvailable =
                                                            mPrismAdModel.customimage
                                                        // customimage must be JSON text whose keys are image
                                                        // size labels; if it is not valid JSON this
                                                        // constructor throws and the catch below drops the
                                                        // ad.
                                                        val rootImageObject: JSONObject =
                                                            JSONObject(mCustomImageAvailable)
                                                        val availableImageType: Iterator<String> =
                                                            rootImageObject.keys()
                                                        // Only the keys are collected and handed to
                                                        // ImageSelection together with the requested size;
                                                        // which label is chosen depends on that class.
                                                        val availableImageSize = arrayListOf<String>()
                                                        while (availableImageType.hasNext()) {
                                                            val imageType =
                                                                availableImageType.next()
                                                            availableImageSize.add(imageType)
                                                        }
                                                        JioLog.d("Available List = $availableImageSize")
                                                        val closestImage =
                                                            ImageSelection.selectImageFromList(
                                                                imageAvailable,
                                                                availableImageSize
                                                            )
                                                        // Ads with no selected size are dropped entirely and
                                                        // go into neither the list nor the map.
                                                        if (closestImage != null) {
                                                            JioLog.d(
                                                                "Selected Size: ${
                                                                    closestImage.first.toInt()
                                                                } X ${
                                                                    closestImage.second.toInt()
                                                                }"
                                                            )

                                                            // The chosen pair is turned back into a lookup key
                                                            // by truncating both parts to Int, so a pair of 300
                                                            // and 250 gives "300x250"; customimage is replaced
                                                            // by the value under that key, or an empty string if
                                                            // no such key exists.
                                                            mPrismAdModel.customimage =
                                                                rootImageObject.optString(
                                                                    "${
                                                                        closestImage.first.toInt()
                                                                    }x${closestImage.second.toInt()}"
                                                                )
                                                            adModelList.add(mPrismAdModel)

                                                            // Every matching ad writes under the same fixed key,
                                                            // so the map ends up holding only the holder for the
                                                            // last ad added.
                                                            imageMap.put(
                                                                "mainImageByteArray",
                                                                ImageDataHolder(
                                                                    mPrismAdModel.customimage,
                                                                    null,
                                                                    closestImage.first.toInt(),
                                                                    closestImage.second.toInt(),
                                                                    false
                                                                )
                                                            )

                                                        }
                                                    } catch (e: Exception) {
                                                        // A failure inside one ad is logged and only that ad
                                                        // is skipped; the loop moves on to the next adId.
                                                        JioLog.e(Utility.printStacktrace(e))
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // This middle try logs and abandons the rest of one dd
                                            // entry, then continues with the next dd key.
                                            JioLog.e("${Utility.printStacktrace(e)}")
                                            continue
                                        }
                                    }
                                } catch (e: Exception) {
                                    JioLog.e("${Utility.printStacktrace(e)}")
                                    continue
                                }
                            }
                        }
                    }
                }
            }
            // Both collections are returned even when empty, never null.
            return Pair(
                adModelList, imageMap
            )
        }

        // Picks the pair whose width + height sum lies closest to the expected one
        private fun getFinalPairList(
            possiblePairs: java.util.ArrayList<Pair<Int, Int>>,
            al_expected_width: Int,
            al_expected_height: Int
        ): Pair<Int, Int>? {
            // Example: an expected size of 320x50 gives 370; with pairs (300,250) and (320,100),
            // the first seeds minDifference at 550-370 = 180, then (320,100) gives 420-370 = 50,
            // which is smaller, so (320,100) is returned.
            val EXPECTED_DIMEN = al_expected_width + al_expected_height

            var tDifference = 0
            var minDifference: Int
            // possiblePairs must be non-empty, since index 0 is read without a check; its distance
            // seeds the minimum.
            var tTotalAvailable = possiblePairs[0].first + possiblePairs[0].second
            if (EXPECTED_DIMEN > tTotalAvailable) {
                tDifference = EXPECTED_DIMEN - tTotalAvailable
                minDifference = tDifference
            } else {
                tDifference = tTotalAvailable - EXPECTED_DIMEN
                minDifference = tDifference
            }
            var pair: Pair<Int, Int>? = null
            // Only a strictly smaller distance replaces the current pick, so among later pairs at
            // the same distance the earlier one is kept.
            for (tempPair in possiblePairs) {
                tTotalAvailable = tempPair.first + tempPair.second
                if (EXPECTED_DIMEN > tTotalAvailable) {
                    tDifference = EXPECTED_DIMEN - tTotalAvailable
                    if (tDifference < minDifference) {
                        minDifference = tDifference
                        pair = tempPair
                    }
                } else if (EXPECTED_DIMEN < tTotalAvailable) {
                    tDifference = tTotalAvailable - EXPECTED_DIMEN
                    if (tDifference < minDifference) {
                        minDifference = tDifference
                        pair = tempPair
                    }
                }
            }
            // Null is returned when no pair beat the seeded distance.
            return pair
        }
    }
}
