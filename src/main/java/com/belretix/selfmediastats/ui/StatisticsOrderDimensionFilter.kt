/*
 * Filter picking orders by a platform or brand value; blank values are rejected at construction.
 */
package com.belretix.selfmediastats.ui

data class StatisticsOrderDimensionFilter(
    val dimension: StatisticsOrderDimension,
    val value: String
) {
    /**
     * The value with surrounding whitespace trimmed.
     */
    val normalizedValue: String
        get() = value.trim().ifBlank { "未填写" }

    init {
        require(value.isNotBlank()) {
            "Statistics order dimension value cannot be blank"
        }
    }
}
