/*
 * Builds a month header item for the history list, with the formatted month on the left and that
 * month's deal count on the right, pushed to opposite edges of a full-width row.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belretix.selfmediastats.data.Deal

internal class OrderHistoryMonthHeaderItem(
    private val month: String,
    private val monthDeals: List<Deal>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) =
        OrderHistoryMonthHeaderItemContent(month, monthDeals)
}

@Composable
private fun OrderHistoryMonthHeaderItemContent(
    month: String,
    monthDeals: List<Deal>,
) {

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Text(
            statisticsMonthLabel(month),
            fontWeight = OemFontWeights.bold,
            style = MaterialTheme.typography.titleMedium,
        )

        Text(
            "${monthDeals.size} 单",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
