/*
 * Maps report sections to list indices 0 to 3 and back, so that a list position and its section
 * stay in step.
 */
package com.belretix.selfmediastats.ui

internal fun monthlyReportListIndex(section: MonthlyReportSection): Int =
    when (section) {
        MonthlyReportSection.Inflow -> 0
        MonthlyReportSection.Orders -> 1
        MonthlyReportSection.Profit -> 2
        MonthlyReportSection.Brand -> 3
    }

/**
 * Clamps indices that fall out of range: 0 or below gives Inflow, and 3 or above gives Brand. For
 * example, -1 gives Inflow and 7 gives Brand.
 */
internal fun monthlyReportSectionForListIndex(index: Int): MonthlyReportSection =
    when {
        index <= monthlyReportListIndex(MonthlyReportSection.Inflow) -> MonthlyReportSection.Inflow
        index == monthlyReportListIndex(MonthlyReportSection.Orders) -> MonthlyReportSection.Orders
        index == monthlyReportListIndex(MonthlyReportSection.Profit) -> MonthlyReportSection.Profit
        else -> MonthlyReportSection.Brand
    }
