/*
 * Statistics view modes, each holding the Chinese label shown for it.
 */
package com.belretix.selfmediastats.ui

enum class StatisticsMode(val label: String) {
    CurrentMonth("当月总览"),
    Annual("年度报表"),
    AllYears("历年总览")
}
