package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.domain.PeriodReport
import com.belretix.selfmediastats.domain.YearReport

/**
 * A report with no deals, receipts or amounts, for a month that has no activity.
 */
internal fun emptyPeriodReport(key: String): PeriodReport = PeriodReport(
    key = key,
    confirmationDeals = emptyList(),
    receiptDeals = emptyList(),
    orderIncome = 0.0,
    actualIncome = 0.0,
    pendingIncome = 0.0,
    confirmedOrderCount = 0,
    receivedOrderCount = 0,
)

/**
 * A year with an empty summary and no months.
 */
internal fun emptyYearReport(year: String): YearReport = YearReport(
    year = year,
    summary = emptyPeriodReport(year),
    months = emptyList(),
)

/**
 * Joins several reports into one under key: deals and receipt events are listed together, amounts
 * and counts are added, and per-project expected income is added by project.
 */
internal fun combinePeriodReports(key: String, reports: List<PeriodReport>): PeriodReport = PeriodReport(
    key = key,
    confirmationDeals = reports.flatMap { it.confirmationDeals },
    receiptDeals = reports.flatMap { it.receiptDeals },
    orderIncome = reports.sumOf { it.orderIncome },
    actualIncome = reports.sumOf { it.actualIncome },
    pendingIncome = reports.sumOf { it.pendingIncome },
    expectedActualIncome = reports.sumOf { it.expectedActualIncome },
    confirmedReceivedAmount = reports.sumOf { it.confirmedReceivedAmount },
    confirmedOrderCount = reports.sumOf { it.confirmedOrderCount },
    receivedOrderCount = reports.sumOf { it.receivedOrderCount },
    receiptEvents = reports.flatMap { it.receiptEvents },
    expectedActualIncomeByProject = reports
        .flatMap { it.expectedActualIncomeByProject.entries }
        .groupBy({ it.key }, { it.value })
        .mapValues { (_, amounts) -> amounts.sum() },
    primaryCategoryNames = reports.fold(emptyMap()) { names, report -> names + report.primaryCategoryNames },
    secondaryCategoryNames = reports.fold(emptyMap()) { names, report -> names + report.secondaryCategoryNames },
)
