package com.galsavik.jioads.instreamads.vastparser.model

/**
 * A VMAP ad source's inline VAST document (the VASTData element of an AdBreak).
 */
class VastData
