/*
 * Draws one month's deals as a vertical run of history rows inside a Column, with dividers between
 * neighbours, and passes each row's click on together with its deal. The wrapper class adapts the
 * content to a ColumnScope lambda.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal

private class OrderHistoryMonthDealsItem(
    private val monthDeals: List<Deal>,
    private val creatorAccounts: List<CreatorAccount>,
    private val onDealClick: (Deal) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) =
        scope.OrderHistoryMonthDealsItemContent(monthDeals, creatorAccounts, onDealClick)
}

@Composable
fun ColumnScope.OrderHistoryMonthDealsItemContent(
    monthDeals: List<Deal>,
    creatorAccounts: List<CreatorAccount>,
    onDealClick: (Deal) -> Unit
) {
    monthDeals.forEachIndexed { index, deal ->

        if (index > 0) {
            HorizontalDivider(
                color = Color(
                    0xFFDDE7F5,
                ),
            )
        }

        HistoryOrderRow(
            deal = deal,
            creatorAccounts = creatorAccounts,
            onClick = {
                onDealClick(deal)
            },
        )
    }
}
