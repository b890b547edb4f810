/*
 * Adapts a per-row content-type function to index-based lookup by first resolving the index in the
 * captured row list.
 */
package com.belretix.selfmediastats.ui

private class StatisticsBusinessItemsContentType(
    private val contentType: (AnnualBusinessBreakdownRow) -> Any?,
    private val items: List<AnnualBusinessBreakdownRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
