/*
 * Ways to rank business rows: by income, order count or average unit price.
 */
package com.belretix.selfmediastats.ui

enum class StatisticsBusinessSort {
    Income,
    Orders,
    AverageUnitPrice
}
