/*
 * Wraps annualMoney as a private function object of type (Double) -> String.
 */
package com.belretix.selfmediastats.ui

private object AnnualMoneyFormatter : (Double) -> String {
    override fun invoke(value: Double): String = annualMoney(value)
}
