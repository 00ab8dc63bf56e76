package com.galsavik.jioads.instreamads.vastparser.model

/**
 * A VMAP ad source that points at its VAST document (the AdTagURI element of an AdBreak).
 */
class WrappedElement
