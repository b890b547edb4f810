/*
 * Two display modes, Profit and Rate, for historical profit figures.
 */
package com.belretix.selfmediastats.ui

internal enum class HistoricalProfitMode {
    Profit,
    Rate
}
