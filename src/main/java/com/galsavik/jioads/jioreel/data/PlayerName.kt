package com.galsavik.jioads.jioreel.data

/** The player that plays the stitched stream. */
enum class PlayerName { EXO_PLAYER, MEDIA_PLAYER }
