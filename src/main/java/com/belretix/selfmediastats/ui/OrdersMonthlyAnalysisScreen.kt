/*
 * Builds the month report screen and the cards and rows it is made of. OrdersMonthlyAnalysisScreen
 * parses the report key as a year-month and looks up that month's MonthlyAnalysis in the
 * statistics summary, building one from the report's totals when none exists. It also derives the
 * presentation used by the summary and composition cards, then lays out a fixed, keyed sequence of
 * items from the month switcher to the share button. The section composables each draw one list
 * from the analysis with an empty-state line, and most rows use StatisticsListRow. Navigation
 * leaves only through the callbacks, with neighbouring months passed on as month keys.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.CategoryBreakdown
import com.belretix.selfmediastats.domain.MonthlyAnalysis
import com.belretix.selfmediastats.domain.MonthlyRevenue
import com.belretix.selfmediastats.domain.PeriodReport
import java.time.YearMonth

/**
 * The month report: the month's analysis from the statistics summary, its receipt and order
 * figures with drill-down, the platform and brand composition, the month's orders and the share
 * button. A month the summary does not know shows the report's own totals and empty lists.
 */
@Composable
internal fun OrdersMonthlyAnalysisScreen(
    report: PeriodReport,
    state: SelfMediaUiState,
    padding: PaddingValues,
    onBack: () -> Unit,
    onStatisticsDetailClick: () -> Unit,
    onOpenFullMonthHistory: () -> Unit,
    onOpenDealDetail: (Deal) -> Unit,
    onOpenStatisticsOrders: (StatisticsOrderMetric) -> Unit,
    onOpenStatisticsOrderFilter: (StatisticsOrderDimensionFilter) -> Unit,
    onOpenMonth: (String) -> Unit,
) {
    // YearMonth.parse accepts only the ISO year-month form, so report.key must have that shape or
    // parsing throws DateTimeParseException.
    val month = YearMonth.parse(report.key)
    // The first analysis whose month equals the key is used. The fallback copies amount from
    // orderIncome, receivedAmount from actualIncome and count from confirmedOrderCount, sets every
    // cost to 0.0 and leaves all lists empty, so the list sections show their empty text.
    val analysis = state.stats.monthlyAnalyses.firstOrNull { it.month == report.key }
        ?: MonthlyAnalysis(
            month = report.key,
            amount = report.orderIncome,
            receivedAmount = report.actualIncome,
            rebateAmount = 0.0,
            platformCommissionAmount = 0.0,
            otherCost = 0.0,
            count = report.confirmedOrderCount,
            incomeBreakdown = emptyList(),
            platformBreakdown = emptyList(),
            secondaryBreakdown = emptyList(),
            dailyTrend = emptyList(),
            monthComparison = emptyList(),
            incomeRanking = emptyList(),
        )
    // Without a current ledger, an empty storage string is handed to LedgerTemplate.fromStorage.
    val template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty())
    // Keyed like the dashboard's month view, so switching months rebuilds the presentation for the
    // new report.
    val presentation = remember(report, state.business.projects, state.business.receipts, template) {
        buildMonthlyStatisticsPresentation(
            report = report,
            projects = state.business.projects,
            receipts = state.business.receipts,
            template = template,
        )
    }
    // Unlike the dashboard, this screen applies the scaffold padding on all four sides.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(padding)
            .testTag("monthly_analysis_screen"),
    ) {
        SmjDetailTopBar(
            title = "${statisticsMonthLabel(report.key)}月报",
            navigationIcon = { UnifiedBackButton(onBack = onBack) },
        )
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(
                horizontal = SmjAppSizes.pageHorizontal,
                vertical = SmjAppSpacing.space16,
            ),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        ) {
            // minusMonths and plusMonths cross year boundaries, so January's previous month is
            // December of the year before. YearMonth.toString yields the same ISO form that parse
            // reads, so the neighbour keys can open another report.
            item(key = "period") {
                MonthlyPeriodSwitcherItem(
                    month.minusMonths(1).toString(),
                    onOpenMonth,
                    month.plusMonths(1).toString(),
                ).invoke(this)
            }
            // Metrics, daily trend, ranking, comparison and breakdown all read analysis. Only the
            // summary, composition, order and share items use the report or the presentation.
            item(key = "metrics") { MonthlyAnalysisMetricsItem(analysis).invoke(this) }
            item(key = "summary") {
                MonthlySummaryCard(presentation = presentation, onMetricClick = onOpenStatisticsOrders)
            }
            item(key = "daily") { MonthlyAnalysisDailyTrendItem(analysis).invoke(this) }
            item(key = "ranking") { MonthlyAnalysisRankingItem(analysis).invoke(this) }
            item(key = "comparison") { MonthlyAnalysisComparisonItem(analysis).invoke(this) }
            item(key = "breakdown") { MonthlyAnalysisBreakdownItem(analysis).invoke(this) }
            item(key = "platform") {
                MonthlyPlatformCompositionItem(presentation, onOpenStatisticsOrderFilter).invoke(this)
            }
            item(key = "brand") {
                MonthlyBrandCompositionItem(presentation, onOpenStatisticsOrderFilter).invoke(this)
            }
            // The order entry opens the full month history through onOpenFullMonthHistory, not a
            // single deal.
            item(key = "orders") { MonthlyOrderEntryItem(report, onOpenFullMonthHistory).invoke(this) }
            item(key = "order-list") {
                MonthlyOrderList(deals = monthReportOrderDetails(report), onDealClick = onOpenDealDetail)
            }
            // The share button calls onStatisticsDetailClick and takes no argument.
            item(key = "share") { MonthlyAnalysisShareButtonItem(onStatisticsDetailClick).invoke(this) }
        }
    }
}

/**
 * The month's receipts and orders; each figure opens the orders behind it.
 */
@Composable
internal fun MonthlySummaryCard(
    presentation: MonthlyStatisticsPresentation,
    onMetricClick: (StatisticsOrderMetric) -> Unit,
) {
    // Each figure sends its own StatisticsOrderMetric. "订单金额" and "确认订单" both open
    // ConfirmedOrders, and "预计收入" opens PaidOrders.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("monthly_summary_card")) {
        Text(text = "本月收支", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
        Spacer(Modifier.height(SmjAppSpacing.space8))
        // The tag passed here becomes the suffix of both test tags in MonthlySummaryRow, so each
        // row's tag must stay unique within the card.
        MonthlySummaryRow("本月收款", annualMoney(presentation.monthlyInflow), "monthly_inflow") {
            onMetricClick(StatisticsOrderMetric.ReceivedOrders)
        }
        MonthlySummaryRow("当月订单收款", annualMoney(presentation.currentMonthOrderReceipt), "current_month_order_receipt") {
            onMetricClick(StatisticsOrderMetric.CurrentPeriodOrderReceipts)
        }
        MonthlySummaryRow("历史订单收款", annualMoney(presentation.historicalOrderReceipt), "historical_order_receipt") {
            onMetricClick(StatisticsOrderMetric.HistoricalOrderReceipts)
        }
        MonthlySummaryRow("订单金额", annualMoney(presentation.dealAmount), "deal_amount") {
            onMetricClick(StatisticsOrderMetric.ConfirmedOrders)
        }
        MonthlySummaryRow("确认订单", "${presentation.dealCount} 单", "deal_count") {
            onMetricClick(StatisticsOrderMetric.ConfirmedOrders)
        }
        MonthlySummaryRow("预计收入", annualMoney(presentation.expectedNetAmount), "expected_net_amount") {
            onMetricClick(StatisticsOrderMetric.PaidOrders)
        }
        MonthlySummaryRow("已收款", annualMoney(presentation.receivedAmount), "received_amount") {
            onMetricClick(StatisticsOrderMetric.ReceivedIncome)
        }
        MonthlySummaryRow("待收入", annualMoney(presentation.pendingAmount), "pending_amount") {
            onMetricClick(StatisticsOrderMetric.PendingIncome)
        }
        MonthlySummaryRow("完成订单", "${presentation.completedDealCount} 单", "completed_deals") {
            onMetricClick(StatisticsOrderMetric.CompletedOrders)
        }
        MonthlySummaryRow("收款订单", "${presentation.receivedDealCount} 单", "received_deals") {
            onMetricClick(StatisticsOrderMetric.ConfirmedReceivedOrders)
        }
        MonthlySummaryRow("全额回款", "${presentation.fullyPaidDealCount} 单", "fully_paid_deals") {
            onMetricClick(StatisticsOrderMetric.FullyReceivedOrders)
        }
    }
}

@Composable
private fun MonthlySummaryRow(label: String, value: String, tag: String, onClick: () -> Unit) {
    // Only the value is a button; the label fills the remaining width and cannot be tapped.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("monthly_metric:$tag")
            .padding(vertical = SmjAppSpacing.space4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = SmjAppTextStyles.body,
            color = SmjAppColors.textSecondary,
        )
        // The value's test tag adds "monthly_metric_value:" to the same tag the row uses.
        TextButton(onClick = onClick, modifier = Modifier.testTag("monthly_metric_value:$tag")) {
            Text(text = value, style = SmjAppTextStyles.bodyStrong, color = SmjAppColors.textPrimary)
        }
    }
}

/**
 * The month's orders, newest first as the report lists them; a tap opens the order.
 */
@Composable
internal fun MonthlyOrderList(deals: List<Deal>, onDealClick: (Deal) -> Unit) {
    // When the list is empty, the placeholder text is drawn and forEach adds nothing, so the card
    // never ends up blank.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("monthly_order_list")) {
        Text(text = "本月订单", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
        Spacer(Modifier.height(SmjAppSpacing.space8))
        if (deals.isEmpty()) {
            Text(text = "本月暂无订单", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
        }
        // Null and blank parts of brand and product are dropped before joining. For example, brand
        // "B" with an empty product gives "B", and both missing gives "未命名项目".
        deals.forEach { deal ->
            StatisticsListRow(
                title = listOfNotNull(deal.brand, deal.product).filter(String::isNotBlank)
                    .joinToString(" · ").ifBlank { "未命名项目" },
                subtitle = deal.publishChannel,
                trailing = annualMoney(deal.amount),
                modifier = Modifier.testTag("monthly_order:${deal.projectUuid}"),
                onClick = { onDealClick(deal) },
            )
        }
    }
}

@Composable
internal fun MetricCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // The test tag is built from the label, so two cards with the same label share a tag.
    SmjSurfaceCard(modifier = modifier.testTag("monthly_analysis_metric:$label")) {
        Text(text = label, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
        Spacer(Modifier.height(SmjAppSpacing.space4))
        // One line with an ellipsis keeps a long amount from wrapping and changing the card
        // height.
        Text(
            text = value,
            style = SmjAppTextStyles.cardTitle,
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Receipts per day of the month, with the number of orders paid that day.
 */
@Composable
internal fun DailyTrendSection(analysis: MonthlyAnalysis) {
    // The days are listed in the order the analysis gives them. The rows have no onClick, so they
    // cannot be tapped.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("monthly_daily_trend")) {
        Text(text = "每日收款", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
        Spacer(Modifier.height(SmjAppSpacing.space8))
        if (analysis.dailyTrend.isEmpty()) {
            Text(text = "本月暂无收款", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
        }
        analysis.dailyTrend.forEach { day ->
            StatisticsListRow(
                title = day.day,
                subtitle = "${day.count} 单",
                trailing = annualMoney(day.receivedAmount),
            )
        }
    }
}

@Composable
internal fun IncomeRankingSection(analysis: MonthlyAnalysis) {
    // Ranks are numbered from 1 in list order, so the analysis's ordering decides the ranks.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("monthly_income_ranking")) {
        Text(text = "收入排行", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
        Spacer(Modifier.height(SmjAppSpacing.space8))
        if (analysis.incomeRanking.isEmpty()) {
            Text(text = "暂无数据", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
        }
        // A blank subtitle is turned into null, which StatisticsListRow then leaves out.
        analysis.incomeRanking.forEachIndexed { index, ranking ->
            StatisticsListRow(
                title = "${index + 1}. ${ranking.title}",
                subtitle = ranking.subtitle.ifBlank { null },
                trailing = annualMoney(ranking.receivedAmount),
            )
        }
    }
}

/**
 * The month beside the months before it, as the summary lists them.
 */
@Composable
internal fun MonthComparisonSection(months: List<MonthlyRevenue>) {
    // The trailing figure is the received amount, while the subtitle shows the month's order
    // income and order count.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("monthly_comparison")) {
        Text(text = "月度对比", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
        Spacer(Modifier.height(SmjAppSpacing.space8))
        if (months.isEmpty()) {
            Text(text = "暂无数据", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
        }
        months.forEach { month ->
            StatisticsListRow(
                title = statisticsMonthLabel(month.month),
                subtitle = "订单收入 ${annualMoney(month.amount)} · ${month.count} 单",
                trailing = annualMoney(month.receivedAmount),
            )
        }
    }
}

@Composable
internal fun BreakdownSection(title: String, items: List<CategoryBreakdown>) {
    // The title is used both as the heading and as the test tag suffix, so two breakdowns with the
    // same title share a tag.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("monthly_breakdown:$title")) {
        Text(text = title, style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
        Spacer(Modifier.height(SmjAppSpacing.space8))
        if (items.isEmpty()) {
            Text(text = "暂无数据", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
        }
        items.forEach { item ->
            StatisticsListRow(
                title = item.name,
                subtitle = "${item.count} 单",
                trailing = annualMoney(item.amount),
            )
        }
    }
}

/**
 * Buttons to the month before and the month after.
 */
@Composable
internal fun PeriodSwitcher(
    previousLabel: String,
    previousKey: String,
    onPrevious: (String) -> Unit,
    nextLabel: String,
    nextKey: String,
    onNext: (String) -> Unit,
) {
    // Labels and keys are separate parameters, so the shown text can differ from the key that each
    // button reports.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = { onPrevious(previousKey) }, modifier = Modifier.testTag("period_previous")) {
            Text(text = previousLabel)
        }
        TextButton(onClick = { onNext(nextKey) }, modifier = Modifier.testTag("period_next")) {
            Text(text = nextLabel)
        }
    }
}

@Composable
internal fun MonthReportOrderEntry(orderCount: Int, onViewOrderDetails: () -> Unit) {
    // The whole card is the tap target; orderCount is only displayed and is not checked against
    // any list.
    SmjSurfaceCard(
        modifier = Modifier.fillMaxWidth().testTag("month_report_order_entry"),
        onClick = onViewOrderDetails,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "查看本月全部订单",
                modifier = Modifier.weight(1f),
                style = SmjAppTextStyles.bodyStrong,
                color = SmjAppColors.textPrimary,
            )
            Text(text = "$orderCount 单", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
        }
    }
}

/**
 * One line of a statistics list: title and optional subtitle on the left, the figure on the right.
 */
@Composable
internal fun StatisticsListRow(
    title: String,
    subtitle: String?,
    trailing: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // clickable is added only when onClick is present, so display-only rows get no ripple or click
    // semantics.
    val rowModifier = if (onClick != null) {
        modifier.fillMaxWidth().clickable(onClick = onClick)
    } else {
        modifier.fillMaxWidth()
    }
    Row(
        modifier = rowModifier.padding(vertical = SmjAppSpacing.space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The title is held to one line with an ellipsis so it never pushes the trailing
            // figure out of the row.
            Text(
                text = title,
                style = SmjAppTextStyles.body,
                color = SmjAppColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // isNullOrBlank smart-casts subtitle to non-null inside the branch, and a blank
            // subtitle draws no empty second line.
            if (!subtitle.isNullOrBlank()) {
                Text(text = subtitle, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
            }
        }
        Text(text = trailing, style = SmjAppTextStyles.bodyStrong, color = SmjAppColors.textPrimary)
    }
}
