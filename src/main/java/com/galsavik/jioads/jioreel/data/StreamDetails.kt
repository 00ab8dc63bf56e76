/*
 * Describes a stream by its view URL, type and optional string metadata.
 */
package com.galsavik.jioads.jioreel.data

data class StreamDetails(
    val viewUrl: String,
    val type: StreamType,
    val metaData: Map<String, String>?
)
