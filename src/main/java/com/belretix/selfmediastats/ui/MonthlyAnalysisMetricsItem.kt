/*
 * Lays out three headline numbers of a monthly analysis side by side: received amount and order
 * amount, both formatted by annualMoney, and the order count as a plain integer string.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.domain.MonthlyAnalysis

internal class MonthlyAnalysisMetricsItem(
    private val analysis: MonthlyAnalysis,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Top alignment keeps card tops level when one label or value wraps and makes its card
        // taller than the others.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1f on each of the three cards splits the width left after the two 10.dp gaps
            // equally: a 360.dp row gives each card (360 − 20) / 3 ≈ 113.3.dp.
            MetricCard(
                label = "实际收入",
                value = annualMoney(analysis.receivedAmount),
                modifier = Modifier.weight(1f),
            )
            MetricCard(
                label = "订单收入",
                value = annualMoney(analysis.amount),
                modifier = Modifier.weight(1f),
            )
            MetricCard(
                label = "单数",
                value = analysis.count.toString(),
                modifier = Modifier.weight(1f),
            )
        }
    }
}
