/*
 * Shows a full-screen history analysis of one platform or one brand. It picks that dimension's
 * breakdown rows from the presentation and lets the user choose a name and a metric. For that name
 * it shows a yearly chart and a breakdown by the opposite dimension. The chosen name and metric
 * are kept with rememberSaveable. A saved name that is no longer present falls back to the first
 * name.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

@Composable
fun HistoricalDimensionAnalysisScreen(
    presentation: HistoricalStatisticsPresentation,
    dimension: AnnualBusinessDimension,
    initialName: String,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onBack: () -> Unit,
) {
    val rows = when (dimension) {
        AnnualBusinessDimension.Platform -> presentation.platformBreakdown
        AnnualBusinessDimension.Brand -> presentation.brandBreakdown
    }
    // Duplicate names are removed, keeping the order of first appearance. The list is rebuilt only
    // when the rows object changes.
    val names = remember(rows) { rows.map { it.name }.distinct() }
    // With no rows this is an empty string, so no row matches and selectedRow is null.
    val firstName = names.firstOrNull().orEmpty()
    // Changing the dimension or initialName resets the selection. initialName is used only when it
    // is one of the current names.
    var selectedName by rememberSaveable(dimension.name, initialName) {
        mutableStateOf(initialName.takeIf { it in names } ?: firstName)
    }
    // Keyed only on the dimension, so the metric is kept when the name changes and resets to
    // Income when the dimension changes.
    var metric by rememberSaveable(dimension.name) { mutableStateOf(AnnualAnalysisMetric.Income) }
    // Worked out on every recomposition, so the screen never draws a name missing from names, even
    // before the effect below has stored the fallback.
    val activeName = selectedName.takeIf { it in names } ?: firstName
    // Keeps the saved selection in step with the names that still exist.
    LaunchedEffect(names, selectedName) {
        // The write happens only when the two differ. For example, with names A and B and saved C,
        // A is stored once, and the next run finds nothing to change.
        if (selectedName != activeName) selectedName = activeName
    }
    val selectedRow = rows.firstOrNull { it.name == activeName }
    // The cross breakdown uses the other dimension: a platform screen lists brands and a brand
    // screen lists platforms.
    val profileDimension = when (dimension) {
        AnnualBusinessDimension.Platform -> AnnualBusinessDimension.Brand
        AnnualBusinessDimension.Brand -> AnnualBusinessDimension.Platform
    }
    val breakdownRows = remember(presentation.crossBreakdown, dimension, activeName) {
        presentation.crossBreakdown.rowsFor(dimension, activeName)
    }
    val breakdownTitle = when (dimension) {
        AnnualBusinessDimension.Platform -> "平台合作品牌"
        AnnualBusinessDimension.Brand -> "品牌合作平台"
    }
    val breakdownState = rememberStatisticsBusinessBreakdownLazyState(
        title = breakdownTitle,
        dimension = profileDimension,
        rows = breakdownRows,
        defaultSort = StatisticsBusinessSort.Income,
    )
    // If no row matches, the chart gets a zero-filled series with one entry per year key and no
    // previous data.
    val series = remember(selectedRow, metric, presentation.yearKeys) {
        selectedRow?.annualAnalysisSeries(metric, false) ?: AnnualComparisonSeries(
            monthKeys = presentation.yearKeys,
            current = List(presentation.yearKeys.size) { 0.0 },
            previous = List(presentation.yearKeys.size) { 0.0 },
            previousAvailable = false,
        )
    }
    val metricLabel = when (metric) {
        AnnualAnalysisMetric.Income -> "每年收入"
        AnnualAnalysisMetric.Orders -> "每年订单数量"
        AnnualAnalysisMetric.AverageUnitPrice -> "每年平均单价"
    }
    val valueFormatter = when (metric) {
        AnnualAnalysisMetric.Income,
        AnnualAnalysisMetric.AverageUnitPrice -> { value: Double -> annualMoney(value) }
        // Order counts are rounded to the nearest whole number, so 2.6 shows as "3 单".
        AnnualAnalysisMetric.Orders -> { value: Double -> "${value.roundToInt()} 单" }
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .testTag("historical_analysis_screen:${dimension.name}"),
    ) {
        // The wide layout depends on both the available width and the user's font scale.
        val useWideLayout = annualUsesAdaptiveLayout(maxWidth, LocalDensity.current.fontScale)
        Column(modifier = Modifier.fillMaxSize()) {
            SmjDetailTopBar(
                title = if (dimension == AnnualBusinessDimension.Platform) "平台分析" else "品牌分析",
                navigationIcon = { UnifiedBackButton(onBack = onBack) },
            )
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .testTag("historical_analysis_content"),
                contentPadding = PaddingValues(
                    start = SmjAppSpacing.space20,
                    top = SmjAppSpacing.space20,
                    end = SmjAppSpacing.space20,
                    bottom = SmjAppSpacing.space20 + contentPadding.calculateBottomPadding(),
                ),
                verticalArrangement = Arrangement.Top,
            ) {
                // With no rows only the empty state is shown, and the selector, metrics, chart and
                // breakdown are left out.
                if (rows.isEmpty()) {
                    item(key = "analysis-empty-state") { annualDimensionEmptyContent(dimension = dimension) }
                } else {
                    item(key = "analysis-selector") {
                        historicalSelector(
                            names = names,
                            selectedName = activeName,
                            onSelectedNameChange = { selectedName = it },
                        )
                    }
                    item(key = "analysis-metrics") {
                        historicalMetrics(useWideLayout = useWideLayout, metric = metric, onMetricChange = { metric = it })
                    }
                    item(key = "analysis-chart") {
                        historicalChart(
                            metricLabel = metricLabel,
                            selectedName = activeName,
                            series = series,
                            valueFormatter = valueFormatter,
                        )
                    }
                    // The breakdown is added as items of this same list and is not interactive
                    // here.
                    statisticsBusinessBreakdownItems(
                        title = breakdownTitle,
                        subtitle = "$activeName · 按历史确认订单 · 收入为预计收入",
                        dimension = profileDimension,
                        state = breakdownState,
                        interactive = false,
                    )
                }
            }
        }
    }
}
