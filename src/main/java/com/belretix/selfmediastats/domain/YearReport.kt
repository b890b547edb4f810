/*
 * Pairs a year label with its whole-year PeriodReport and per-month PeriodReports.
 */
package com.belretix.selfmediastats.domain

data class YearReport(val year: String, val summary: PeriodReport, val months: List<PeriodReport>)
