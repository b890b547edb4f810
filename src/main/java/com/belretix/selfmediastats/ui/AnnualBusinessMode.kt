/*
 * Modes for annual business views: income or orders.
 */
package com.belretix.selfmediastats.ui

enum class AnnualBusinessMode {
    Income,
    Orders,
}
