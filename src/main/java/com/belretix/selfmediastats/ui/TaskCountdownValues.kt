/*
 * Holds a countdown split into days, hours and minutes as display strings.
 */
package com.belretix.selfmediastats.ui

internal data class TaskCountdownValues(
    val days: String,
    val hours: String,
    val minutes: String,
)
