/*
 * Pairs a badge with an integer sprite index used for display.
 */
package com.belretix.selfmediastats.ui

data class CreativeBadgeAcquisition(
    val badge: CreativeBadgeItem,
    val spriteIndex: Int,
)
