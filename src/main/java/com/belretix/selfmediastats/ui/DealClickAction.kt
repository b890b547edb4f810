/*
 * Turns a deal callback and one drilldown item into a no-argument action that passes item.deal on.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

internal class DealClickAction(
    private val onDealClick: (Deal) -> Unit,
    private val item: StatisticsOrderDrilldownItem
) : () -> Unit {
    override fun invoke() {
        onDealClick(item.deal)
    }
}
