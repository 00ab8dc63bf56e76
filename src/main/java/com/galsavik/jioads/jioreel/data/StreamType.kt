package com.galsavik.jioads.jioreel.data

/** The kind of stream the ads are stitched into. */
enum class StreamType { VOD, LIVE }
