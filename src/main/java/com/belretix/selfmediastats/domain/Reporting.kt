/*
 * Extension helpers that decide which report months are visible as of a date and how each deal
 * enters reports: its confirmation day, cash-receipt and barter status, order or actual amount,
 * and ranking labels. Expected income is the ProjectFinance net amount rounded to cents, or zero
 * for barter deals.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import kotlin.math.round

fun YearReport.visibleMonths(
    asOf: LocalDate = LocalDate.now(),
): List<PeriodReport> {
    // A non-numeric year gives no months; earlier years show all months, later years none, and the
    // current year keeps months up to asOf's month, e.g. asOf in March keeps months 1 to 3. Keys
    // must parse as YearMonth.
    val selectedYear = year.toIntOrNull() ?: return emptyList()
    return when {
        selectedYear < asOf.year -> months
        selectedYear > asOf.year -> emptyList()
        else -> months.filter { period ->
            YearMonth.parse(period.key).monthValue <= asOf.monthValue
        }
    }
}

fun ReportingSnapshot.visibleMonths(
    asOf: LocalDate = LocalDate.now(),
): List<PeriodReport> {
    // Keys in yyyy-MM form sort chronologically as plain strings.
    return years.flatMap { year -> year.visibleMonths(asOf) }
        .sortedBy { period -> period.key }
}

internal fun Deal.expectedActualIncome(
    template: LedgerTemplate,
    receipts: List<Receipt>,
): Double {
    if (isBarterDeal()) return 0.0
    return ProjectFinance.calculate(
        project = this,
        template = template,
        receipts = receipts,
    ).netAmount.roundReportMoney()
}

fun Deal.confirmationDate(
    zoneId: ZoneId = ZoneId.systemDefault(),
): LocalDate = (cooperationAt ?: createdAt)
    .atZone(zoneId)
    .toLocalDate()

fun Deal.hasCashReceipt(): Boolean = settlementStatus == "是" && settlementDate != null

/** A barter deal is marked as "置换" in either its settlement status or its content format. */
fun Deal.isBarterDeal(): Boolean = settlementStatus == "置换" || contentFormat == "置换"

fun Deal.isAwaitingCashReceipt(): Boolean = !isBarterDeal() && settlementStatus != "是"

fun Deal.reportAmountFor(
    basis: ReportAmountBasis,
): Double = when (basis) {
    ReportAmountBasis.Order -> amount
    // Actual amounts only count once a settled receipt with a date exists.
    ReportAmountBasis.Actual -> if (hasCashReceipt()) effectiveReceivedAmount else 0.0
}

internal fun Deal.rankingTitle(): String = listOfNotNull(brand, product)
    .filter(String::isNotBlank)
    .joinToString(" · ")
    .ifBlank { "未命名项目" }

internal fun Deal.rankingSubtitle(): String = listOfNotNull(publishChannel, contentFormat, prContact)
    .filter(String::isNotBlank)
    .joinToString(" · ")

internal fun LocalDate.toYearMonthKey(): String = YearMonth.from(this).toString()

/**
 * Rounds to two decimals, e.g. 3.14159 becomes 314.159, then 314, then 3.14.
 */
internal fun Double.roundReportMoney(): Double = round(this * 100.0) / 100.0
