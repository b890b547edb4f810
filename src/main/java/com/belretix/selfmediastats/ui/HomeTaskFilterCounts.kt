/*
 * Holds how many deals fall into each of the three home task filters.
 */
package com.belretix.selfmediastats.ui

data class HomeTaskFilterCounts(
    val unarchived: Int,
    val inProgress: Int,
    val pendingPayment: Int
)
