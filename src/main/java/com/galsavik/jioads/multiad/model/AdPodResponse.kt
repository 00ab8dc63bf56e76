package com.galsavik.jioads.multiad.model

import com.galsavik.jioads.adinterfaces.JioAdView

/**
 * A pod picked for an ad spot: the model whose headers describe the pod, the view it is for (null
 * when the picker does not know it) and the pod's ads in play order.
 */
internal class AdPodResponse(
    val adResponseModel: AdResponseModel?,
    val jioAdView: JioAdView?,
    val adResponseList: ArrayList<AdResponseModel>?
)
