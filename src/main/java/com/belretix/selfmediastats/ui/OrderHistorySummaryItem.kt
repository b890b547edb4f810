/*
 * Builds the summary row shown above the history list, giving the count of deals that are
 * currently visible and a fixed sort label on the opposite edge. The count depends only on the
 * list passed in, so the caller decides which filtering it reflects.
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

internal class OrderHistorySummaryItem(
    private val visibleDeals: List<Deal>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) =
        OrderHistorySummaryItemContent(visibleDeals)
}

@Composable
private fun OrderHistorySummaryItemContent(
    visibleDeals: List<Deal>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "共 ${visibleDeals.size} 单",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            "按时间排序 ↓",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = OemFontWeights.bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
