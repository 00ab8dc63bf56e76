/*
 * Pairs a player name with its version string as one value.
 */
package com.galsavik.jioads.jioreel.data

data class PlayerDetails(
    val name: PlayerName,
    val version: String
)
