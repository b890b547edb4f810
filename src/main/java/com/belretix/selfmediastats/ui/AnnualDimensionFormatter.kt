/*
 * Exposes annualMoney as a single reusable (Double) -> String for charts.
 */
package com.belretix.selfmediastats.ui

internal object AnnualDimensionFormatter : (Double) -> String {
    override fun invoke(value: Double): String {
        return annualMoney(value)
    }
}
