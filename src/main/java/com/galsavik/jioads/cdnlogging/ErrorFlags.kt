package com.galsavik.jioads.cdnlogging

/**
 * Which severities of SDK errors are sent to the error log (from the server's error-logging header);
 * all off by default.
 */
class ErrorFlags {
    var isShouldSync_AllErrors = false
    var isShouldSync_LowSeverityErrors = false
    var isShouldSync_MidSeverityErrors = false
    var isShouldSync_HighSeverityErrors = false
}
