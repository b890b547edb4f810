/*
 * Metrics for the annual analysis, each tied to the string resource id of its label.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.R

enum class AnnualAnalysisMetric(val labelRes: Int) {
    Income(R.string.annual_analysis_metric_income),
    Orders(R.string.annual_analysis_metric_orders),
    AverageUnitPrice(R.string.annual_analysis_metric_average_unit_price)
}
