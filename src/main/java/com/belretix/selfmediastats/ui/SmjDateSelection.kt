/*
 * Pairs a date with an optional time of day, null by default.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate
import java.time.LocalTime

data class SmjDateSelection(
    val date: LocalDate,
    val time: LocalTime? = null,
)
