/*
 * Describes one day cell in a month grid, with its schedule markers.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate

data class CalendarMonthCell(
    val date: LocalDate,
    val isCurrentMonth: Boolean,
    val markers: List<CalendarScheduleStatus>
)
