package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.rankingSubtitle
import com.belretix.selfmediastats.domain.rankingTitle
import java.time.ZoneId

/**
 * The orders behind one statistics figure: its scope, the count and total, then one row per order.
 * A row opens the order's detail.
 */
@Composable
internal fun StatisticsOrderHistoryScreen(
    history: StatisticsOrderDrilldownData,
    padding: PaddingValues,
    onBack: () -> Unit,
    onOpenDealDetail: (Deal) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(padding)
            .testTag("statistics_order_history"),
    ) {
        SmjDetailTopBar(
            title = history.title,
            navigationIcon = { UnifiedBackButton(onBack = onBack) },
        )
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = SmjAppSizes.pageHorizontal, vertical = SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            item(key = "scope") {
                with(StatisticsOrderScopeItem(history.scopeLabel, "")) { Content() }
            }
            item(key = "summary") {
                SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("statistics_order_summary")) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "${history.summaryTitle} ${history.items.size} 单",
                            modifier = Modifier.weight(1f).testTag("statistics_order_count"),
                            style = SmjAppTextStyles.body,
                            color = SmjAppColors.textSecondary,
                        )
                        Text(
                            text = "${history.primaryLabel} ${annualMoney(history.totalAmount)}",
                            modifier = Modifier.testTag("statistics_order_total"),
                            style = SmjAppTextStyles.bodyStrong,
                            color = SmjAppColors.textPrimary,
                        )
                    }
                }
            }
            if (history.items.isEmpty()) {
                item(key = "empty") {
                    SmjFeedbackState(title = "暂无订单", message = "当前统计范围内没有符合条件的订单")
                }
            }
            items(count = history.items.size, key = { index -> history.items[index].deal.projectUuid }) { index ->
                with(StatisticsOrderItemContent(history.items, history, onOpenDealDetail)) { Content(index) }
            }
        }
    }
}

/**
 * One order of a drill-down. Receipt figures show the latest receipt date, order figures the
 * confirmation date.
 */
@Composable
internal fun StatisticsOrderRow(
    item: StatisticsOrderDrilldownItem,
    metric: StatisticsOrderMetric,
    onClick: () -> Unit,
) {
    val dateText = when (metric) {
        StatisticsOrderMetric.ReceivedOrders,
        StatisticsOrderMetric.CurrentPeriodOrderReceipts,
        StatisticsOrderMetric.HistoricalOrderReceipts,
        StatisticsOrderMetric.ReceivedIncome,
        StatisticsOrderMetric.ConfirmedReceivedOrders,
        StatisticsOrderMetric.FullyReceivedOrders -> item.receivedAt?.let { "收款 $it" }
        StatisticsOrderMetric.ConfirmedOrders,
        StatisticsOrderMetric.CompletedOrders,
        StatisticsOrderMetric.PaidOrders,
        StatisticsOrderMetric.PendingIncome ->
            item.deal.cooperationAt?.atZone(ZoneId.systemDefault())?.toLocalDate()?.let { "确认 $it" }
    }
    SmjSurfaceCard(
        modifier = Modifier.fillMaxWidth().testTag("statistics_order_row:${item.deal.projectUuid}"),
        onClick = onClick,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.deal.rankingTitle(),
                    style = SmjAppTextStyles.bodyStrong,
                    color = SmjAppColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                val subtitle = listOfNotNull(item.deal.rankingSubtitle().ifBlank { null }, dateText).joinToString(" · ")
                if (subtitle.isNotBlank()) {
                    Text(text = subtitle, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
                }
            }
            Text(
                text = annualMoney(item.amount),
                style = SmjAppTextStyles.bodyStrong,
                color = SmjAppColors.textPrimary,
            )
        }
    }
}
