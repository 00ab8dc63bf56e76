package com.galsavik.jioads.mediation.partners.videoutils

/**
 * Stand-in for a mediation partner's video ad controller, the type a mediated pod entry carries. No
 * partner SDK is part of this build, so none is ever created.
 */
abstract class JioMediationVideoController
