/*
 * Plain mutable holders for the parsed xray config: a response with content ids and a list of
 * slots, each slot carrying its id, start and end timestamps and a raw product JSON array.
 */
package com.galsavik.jioads.xrayview.models

import org.json.JSONArray

class MasterXrayResponse {
    var primaryContentId: String? = null
    var contentId: String? = null
    var contentSource: String? = null
    var slots: List<Slots>? = null
    var warmup: Int? = 0

    class Slots {
        var slotId: String = ""
        var slotData: SlotData? = null
        var product: JSONArray? = null

        class SlotData {
            var startTimeStamp: Long? = 0
            var endTimeStamp: Long? = 0
        }
    }
}
