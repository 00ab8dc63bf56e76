/*
 * Mutable holder for an AdBreak list; reading adBreak before it is assigned throws.
 */
package com.galsavik.jioads.jioreel.vast.model

import com.galsavik.jioads.instreamads.vastparser.model.AdBreak

class VmapAd {
    lateinit var adBreak: ArrayList<AdBreak>
}
