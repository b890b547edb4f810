/*
 * Task-card tones, chosen in the order tested by `taskTone`.
 */
package com.belretix.selfmediastats.ui

enum class ProjectTaskTone {
    Upcoming,
    Overdue,
    PendingPayment,
    ReadyToArchive,
}
