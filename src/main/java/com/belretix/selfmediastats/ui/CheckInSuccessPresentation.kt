/*
 * Display strings for a check-in success message, with labeled streak and points values.
 */
package com.belretix.selfmediastats.ui

data class CheckInSuccessPresentation(
    val title: String,
    val subtitle: String,
    val streakLabel: String,
    val streakValue: String,
    val pointsLabel: String,
    val pointsValue: String,
    val actionLabel: String,
)
