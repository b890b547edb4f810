/*
 * Wraps one month's deals in SmjSurfaceCard as a single lazy list item, handing the deals, the
 * creator accounts and the click callback unchanged to the content composable.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal

/** 单月订单记录条目。 */
@Composable
fun LazyItemScope.OrderHistoryMonthItem(
    monthDeals: List<Deal>,
    creatorAccounts: List<CreatorAccount>,
    onDealClick: (Deal) -> Unit,
) {
    SmjSurfaceCard {
        // Deal taps are not handled here; they reach the caller only through onDealClick.
        OrderHistoryMonthDealsItemContent(
            monthDeals = monthDeals,
            creatorAccounts = creatorAccounts,
            onDealClick = onDealClick,
        )
    }
}
