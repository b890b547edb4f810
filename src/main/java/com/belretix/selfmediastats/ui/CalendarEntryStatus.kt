/*
 * Marks a calendar entry as plain, due today or overdue.
 */
package com.belretix.selfmediastats.ui

enum class CalendarEntryStatus {
    None,
    Today,
    Overdue
}
