/*
 * Bundles the data that badge checks read: a check-in streak, dated project, income and account
 * records, and earned dates keyed by string, all defaulting to empty.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate

data class CreativeBadgeProgress(
    val consecutiveCheckInDays: Int = 0,
    val lastCheckInDate: LocalDate? = null,
    val projectCreatedDates: List<LocalDate> = emptyList(),
    val projectRecords: List<CreativeBadgeProjectRecord> = emptyList(),
    val incomeRecords: List<CreativeBadgeDatedAmount> = emptyList(),
    val accountRecords: List<CreativeBadgeAccountRecord> = emptyList(),
    val earnedDates: Map<String, LocalDate> = emptyMap()
)
