package com.galsavik.jioads.cdnlogging

/**
 * One SDK error for the error log: where it happened, how severe it is and what it says.
 */
class ErrorRequestModel(
    val adSpotId: String?,
    val severity: Severity,
    val errorTitle: String?,
    val errorDescription: String?,
    val adId: String?,
    val methodName: String?,
    val className: String?,
    val campaignId: String?
) {
    enum class Severity(val level: Int) {
        LOW(2), MED(3), HIGH(4)
    }
}
