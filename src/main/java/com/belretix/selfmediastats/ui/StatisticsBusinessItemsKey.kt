/*
 * Turns a per-row key function into an index-based one by looking up the row in the captured list
 * first.
 */
package com.belretix.selfmediastats.ui

// 按下标取出行后求其 key
private class StatisticsBusinessItemsKey(
    private val key: (AnnualBusinessBreakdownRow) -> Any,
    private val items: List<AnnualBusinessBreakdownRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
