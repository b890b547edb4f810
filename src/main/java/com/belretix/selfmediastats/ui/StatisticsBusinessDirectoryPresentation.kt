/*
 * Cleans and orders per-business annual breakdown rows for a statistics directory. Each row and
 * its month metrics first go through finite(), which makes incomes finite and non-negative, makes
 * counts non-negative and gives a blank name a fixed placeholder. Rows are then sorted by the
 * chosen metric, with tie-breakers. Rows with the same name can be merged: incomes and counts are
 * summed with clamping, the average unit price is recomputed, months are merged by key, and the
 * result comes back in income order.
 */
package com.belretix.selfmediastats.ui

/**
 * The when has no else branch, so a new mode value will not compile until it is mapped here.
 */
fun AnnualBusinessMode.toDirectorySort(): StatisticsBusinessSort = when (this) {
    AnnualBusinessMode.Income -> StatisticsBusinessSort.Income
    AnnualBusinessMode.Orders -> StatisticsBusinessSort.Orders
}

/**
 * Rows are cleaned before sorting, so a NaN income becomes 0.0 and sorts last instead of breaking
 * the comparison. For example, two rows with income 500.0 sorted by Income put the row with more
 * orders first, then order by name ascending.
 */
fun statisticsBusinessRows(
    rows: List<AnnualBusinessBreakdownRow>,
    sort: StatisticsBusinessSort
): List<AnnualBusinessBreakdownRow> = rows
    .map { it.finite() }
    .sortedWith(
        when (sort) {
            StatisticsBusinessSort.Income -> compareByDescending<AnnualBusinessBreakdownRow> { it.expectedIncome }
                .thenByDescending { it.orderCount }
                .thenBy { it.name }

            StatisticsBusinessSort.Orders -> compareByDescending<AnnualBusinessBreakdownRow> { it.orderCount }
                .thenByDescending { it.expectedIncome }
                .thenBy { it.name }

            StatisticsBusinessSort.AverageUnitPrice -> compareByDescending<AnnualBusinessBreakdownRow> { it.averageUnitPrice }
                .thenByDescending { it.expectedIncome }
                .thenBy { it.name }
        }
    )

/**
 * The average is kept only if there are non-barter orders; a count of -3 becomes 0, so an average
 * of 120.0 is replaced by 0.0.
 */
private fun AnnualBusinessBreakdownRow.finite(): AnnualBusinessBreakdownRow {
    val safeNonBarterOrderCount = nonBarterOrderCount.coerceAtLeast(0)
    return copy(
        name = normalizedStatisticsBusinessName(name),
        expectedIncome = expectedIncome.finiteNonNegative(),
        orderCount = orderCount.coerceAtLeast(0),
        nonBarterOrderCount = safeNonBarterOrderCount,
        averageUnitPrice = if (safeNonBarterOrderCount > 0) averageUnitPrice.finiteNonNegative() else 0.0,
        currentMonths = currentMonths.map { it.finite() },
        previousMonths = previousMonths.map { it.finite() }
    )
}

// Merges rows sharing the same normalized name into a single row.
internal fun coalescedStatisticsBusinessRows(
    rows: List<AnnualBusinessBreakdownRow>
): List<AnnualBusinessBreakdownRow> = rows
    .map { it.finite() }
    .groupBy { it.name }
    .map { (name, duplicateRows) ->
        val expectedIncome = safeStatisticsBusinessSum(duplicateRows.map { it.expectedIncome })
        // The average is recomputed from the merged totals, not from the rows' averages: incomes
        // 300.0 and 100.0 over 2 and 2 non-barter orders give 400.0 / 4 = 100.0.
        val nonBarterOrderCount = safeStatisticsBusinessCount(duplicateRows.map { it.nonBarterOrderCount })
        AnnualBusinessBreakdownRow(
            name = name,
            expectedIncome = expectedIncome,
            orderCount = safeStatisticsBusinessCount(duplicateRows.map { it.orderCount }),
            nonBarterOrderCount = nonBarterOrderCount,
            averageUnitPrice = if (nonBarterOrderCount > 0) {
                (expectedIncome / nonBarterOrderCount).finiteNonNegative()
            } else {
                0.0
            },
            currentMonths = duplicateRows.flatMap { it.currentMonths }.coalescedStatisticsBusinessMetrics(),
            previousMonths = duplicateRows.flatMap { it.previousMonths }.coalescedStatisticsBusinessMetrics()
        )
    }
    .let { statisticsBusinessRows(it, StatisticsBusinessSort.Income) }

/**
 * Inputs were already cleaned through their rows. toSortedMap orders months by the natural order
 * of monthKey.
 */
private fun List<AnnualBusinessMonthMetric>.coalescedStatisticsBusinessMetrics():
    List<AnnualBusinessMonthMetric> = groupBy { it.monthKey }
    .toSortedMap()
    .map { (monthKey, duplicateMetrics) ->
        val expectedIncome = safeStatisticsBusinessSum(duplicateMetrics.map { it.expectedIncome })
        val nonBarterOrderCount = safeStatisticsBusinessCount(duplicateMetrics.map { it.nonBarterOrderCount })
        AnnualBusinessMonthMetric(
            monthKey = monthKey,
            expectedIncome = expectedIncome,
            orderCount = safeStatisticsBusinessCount(duplicateMetrics.map { it.orderCount }),
            nonBarterOrderCount = nonBarterOrderCount,
            averageUnitPrice = if (nonBarterOrderCount > 0) {
                (expectedIncome / nonBarterOrderCount).finiteNonNegative()
            } else {
                0.0
            }
        )
    }

private fun AnnualBusinessMonthMetric.finite(): AnnualBusinessMonthMetric {
    val safeNonBarterOrderCount = nonBarterOrderCount.coerceAtLeast(0)
    return copy(
        expectedIncome = expectedIncome.finiteNonNegative(),
        orderCount = orderCount.coerceAtLeast(0),
        nonBarterOrderCount = safeNonBarterOrderCount,
        averageUnitPrice = if (safeNonBarterOrderCount > 0) {
            averageUnitPrice.finiteNonNegative()
        } else {
            0.0
        }
    )
}

/**
 * Because names are trimmed, " A " and "A" merge in coalescedStatisticsBusinessRows, and all blank
 * names fall into one group.
 */
internal fun normalizedStatisticsBusinessName(name: String): String =
    name.trim().ifBlank { "未填写" }

/**
 * NaN and both infinities become 0.0, and negatives are clamped to 0.0.
 */
private fun Double.finiteNonNegative(): Double = if (isInfinite() || isNaN()) 0.0 else coerceAtLeast(0.0)

fun safeStatisticsBusinessSum(values: Iterable<Double>): Double {
    var total = 0.0
    values.forEach { value ->
        val safeValue = value.finiteNonNegative()
        // Each value is cleaned before it is added, so one NaN or negative entry cannot corrupt
        // the total.
        total = total.saturatingPlus(safeValue)
    }
    return total.finiteNonNegative()
}

// Adds without overflowing past Double.MAX_VALUE.
private fun Double.saturatingPlus(value: Double): Double = if (value > Double.MAX_VALUE - this) {
    // This is reached when value is larger than the headroom left below MAX_VALUE; for example,
    // once the total equals MAX_VALUE, any positive value keeps it there.
    Double.MAX_VALUE
} else {
    this + value
}

private fun safeStatisticsBusinessCount(values: Iterable<Int>): Int {
    var total = 0L
    // Summing in Long and capping at every step keeps toInt exact: Int.MAX_VALUE plus 5 stays
    // Int.MAX_VALUE, and negative counts add nothing.
    values.forEach { total = (total + it.coerceAtLeast(0)).coerceAtMost(Int.MAX_VALUE.toLong()) }
    return total.toInt()
}
