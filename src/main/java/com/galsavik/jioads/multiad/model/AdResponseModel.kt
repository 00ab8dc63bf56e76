package com.galsavik.jioads.multiad.model

/**
 * One ad of a pod: its markup (a VAST document, or the HTML tag JSON of a display ad) and the
 * response headers that go with it. isPmFlow marks a programmatic ad, which is stored for later
 * rather than shown at once.
 */
internal class AdResponseModel(
    var responseHeaders: Map<String, String>?,
    private var htmlTagData: String?,
    var isPmFlow: Boolean
) {
    fun getHtmlTagData(): String? = htmlTagData

    fun setHtmlTagData(htmlTagData: String?) {
        this.htmlTagData = htmlTagData
    }
}
