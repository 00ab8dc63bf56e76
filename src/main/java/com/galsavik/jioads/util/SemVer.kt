/*
 * Pulls the first three dot-separated runs of digits out of a version string into numeric fields.
 */
package com.galsavik.jioads.util

import java.util.regex.Pattern

class SemVer {

    private val SEMVER_REGEX = "(\\d+)\\.(\\d+)\\.(\\d+)"
    var major = 0
    var minor = 0
    var patch = 0
    var original: String? = null

    /**
     * This method will parse the given SemVer
     */
    fun parse(original: String?) {
        this.original = original
        // A null string or a number too large for Int throws, and the exception is swallowed,
        // leaving any fields set before the failure.
        try {
            // find accepts the pattern anywhere, so "v2.10.3-beta" yields 2, 10, 3; with no match
            // the fields keep their prior values.
            val matcher = Pattern.compile(SEMVER_REGEX).matcher(original)
            if (matcher.find()) {
                if (matcher.group(1) != null) {
                    major = Integer.parseInt(matcher.group(1))
                }
                if (matcher.group(2) != null) {
                    minor = Integer.parseInt(matcher.group(2))
                }
                if (matcher.group(3) != null) {
                    patch = Integer.parseInt(matcher.group(3))
                }
            }
        } catch (ex: Exception) {
        }
    }
}
