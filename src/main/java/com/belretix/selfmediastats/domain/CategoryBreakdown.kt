/*
 * Pairs a category name with a count and a summed amount.
 */
package com.belretix.selfmediastats.domain

data class CategoryBreakdown(
    val name: String,
    val count: Int,
    val amount: Double,
)
