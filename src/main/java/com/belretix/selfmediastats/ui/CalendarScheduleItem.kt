/*
 * Bundles one deal's calendar entry: its date, kind, status, and the ready-formatted strings a row
 * displays.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import java.time.LocalDate

data class CalendarScheduleItem(
    val deal: Deal,
    val date: LocalDate,
    val kind: ScheduleKind,
    val status: CalendarScheduleStatus,
    val timeLabel: String,
    val title: String,
    val platform: String,
    val amountLabel: String
)
