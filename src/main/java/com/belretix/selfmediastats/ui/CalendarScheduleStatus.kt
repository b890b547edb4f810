/*
 * Two schedule states, each carrying its Chinese display label.
 */
package com.belretix.selfmediastats.ui

enum class CalendarScheduleStatus(
    val label: String
) {
    Normal("正常"),
    Overdue("逾期")
}
