/*
 * Pairs a Mine sub-screen target with one still pending; both may be null.
 */
package com.belretix.selfmediastats.ui

data class PendingMineDestinationConsumption(
    val target: MineSubScreen? = null,
    val remainingPending: MineSubScreen? = null,
)
