/*
 * Shows a year's analysis of one platform or brand: it picks that dimension's breakdown rows, lets
 * the user choose one name and one metric, charts that name's monthly series and lists how its
 * figures split across the other dimension. The names come from the breakdown, and the selected
 * name picks the row that feeds the chart series and the cross rows. The selection and metric are
 * saved by year and dimension, and a selection missing from the current names falls back to the
 * first name.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Only the bottom of contentPadding is used, added below the list; initialName is used only when
 * it appears among the breakdown's names.
 */
@Composable
fun AnnualDimensionAnalysisScreen(
    presentation: AnnualStatisticsPresentation,
    dimension: AnnualBusinessDimension,
    initialName: String,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onBack: () -> Unit
) {
    val breakdown = when (dimension) {
        AnnualBusinessDimension.Platform -> presentation.platformBreakdown
        AnnualBusinessDimension.Brand -> presentation.brandBreakdown
    }
    // Names keep the order of their first appearance in the breakdown, so a name repeated across
    // rows shows once in the selector.
    val names = remember(breakdown) { breakdown.map { row: AnnualBusinessBreakdownRow -> row.name }.distinct() }
    val firstName = names.firstOrNull().orEmpty()
    // Changing the year, the dimension or initialName discards the saved choice; for example,
    // initialName "A" with names [B, C] starts on B.
    var selectedName by rememberSaveable(presentation.year, dimension.name, initialName) {
        mutableStateOf(initialName.takeIf { it in names } ?: firstName)
    }
    // Keyed without initialName, so opening another name in the same year and dimension restores
    // the saved metric, while a new key starts on Income.
    var selectedMetric by rememberSaveable(presentation.year, dimension.name) { mutableStateOf(AnnualAnalysisMetric.Income) }
    // Fall back to the first name when the saved selection is no longer in the breakdown
    val resolvedSelectedName = selectedName.takeIf { it in names } ?: firstName
    // Writes the resolved name back into saved state after composition, so a later restore starts
    // from a valid name; this frame already renders with resolvedSelectedName.
    LaunchedEffect(names, selectedName) {
        if (selectedName != resolvedSelectedName) selectedName = resolvedSelectedName
    }
    // Null when the breakdown is empty or has no row for the name, which makes the chart fall back
    // to all-zero series.
    val row = breakdown.firstOrNull { it.name == resolvedSelectedName }
    val crossDimension = when (dimension) {
        AnnualBusinessDimension.Platform -> AnnualBusinessDimension.Brand
        AnnualBusinessDimension.Brand -> AnnualBusinessDimension.Platform
    }
    // Recomputed whenever the selected name changes, so the list below always matches the
    // selector.
    val crossRows = remember(presentation.crossBreakdown, dimension, resolvedSelectedName) { presentation.crossBreakdown.rowsFor(dimension, resolvedSelectedName) }
    val crossTitle = if (dimension == AnnualBusinessDimension.Platform) "平台合作品牌" else "品牌合作平台"
    val crossBusinessState = rememberStatisticsBusinessBreakdownLazyState(crossTitle, crossDimension, crossRows, StatisticsBusinessSort.Income)
    val previousAvailable = presentation.receiptComparison.previousAvailable
    // The fallback gives one zero per visible month in both current and previous, e.g. 12 keys
    // give two lists of 12 zeros.
    val series = remember(row, selectedMetric, previousAvailable) {
        row?.annualAnalysisSeries(selectedMetric, presentation.receiptComparison.previousAvailable)
            ?: AnnualComparisonSeries(monthKeys = presentation.visibleMonthKeys, current = List(presentation.visibleMonthKeys.size) { 0.0 }, previous = List(presentation.visibleMonthKeys.size) { 0.0 }, previousAvailable = presentation.receiptComparison.previousAvailable)
    }
    val chartTitle = when (selectedMetric) {
        AnnualAnalysisMetric.Income -> "每月收入"
        AnnualAnalysisMetric.Orders -> "每月订单数量"
        AnnualAnalysisMetric.AverageUnitPrice -> "每月平均单价"
    }
    // Each branch holds its own remember, so switching metric swaps formatters by position; the
    // Orders formatter rounds, turning 2.6 into "3 单".
    val formatter: (Double) -> String = when (selectedMetric) {
        AnnualAnalysisMetric.Income, AnnualAnalysisMetric.AverageUnitPrice -> remember { ::annualMoney }
        AnnualAnalysisMetric.Orders -> remember { { value: Double -> "${value.roundToInt()} 单" } }
    }
    BoxWithConstraints(Modifier.fillMaxSize().background(SmjAppColors.backgroundApp)
        .testTag("annual_analysis_screen:${dimension.name}")) {
        // Decided from both the available width and the user's font scale, and used only by the
        // metric selector.
        val adaptiveLayout = annualUsesAdaptiveLayout(maxWidth, LocalDensity.current.fontScale)
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SmjDetailTopBar(
                title = if (dimension == AnnualBusinessDimension.Platform) "平台分析" else "品牌分析",
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
            // weight(1f) gives the list the height left under the top bar, so it scrolls inside
            // the screen rather than growing past it.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth().testTag("annual_analysis_content"),
                contentPadding = PaddingValues(start = SmjAppSpacing.space20, end = SmjAppSpacing.space20, top = SmjAppSpacing.space20, bottom = SmjAppSpacing.space20 + contentPadding.calculateBottomPadding()),
                verticalArrangement = Arrangement.Top
            ) {
                // With no rows, only the empty state is shown: no selector, metrics, chart or
                // cross list.
                if (breakdown.isEmpty()) {
                    item(key = "analysis-empty-state") { annualDimensionEmptyContent(dimension = dimension) }
                } else {
                    item(key = "analysis-selector") {
                        annualDimensionSelectorContent(
                            names = names,
                            selectedName = resolvedSelectedName,
                            onSelect = { selectedName = it }
                        )
                    }
                    item(key = "analysis-metrics") { annualDimensionMetricsContent(adaptiveLayout = adaptiveLayout, selectedMetric = selectedMetric, onSelect = { selectedMetric = it }) }
                    item(key = "analysis-chart") { annualDimensionChartContent(title = chartTitle, selectedName = resolvedSelectedName, series = series, formatter = formatter) }
                    // Adds its items straight into this LazyColumn, not as a nested list, and
                    // passes interactive = false.
                    statisticsBusinessBreakdownItems(title = crossTitle, subtitle = "$resolvedSelectedName · 按当前统计周期汇总", dimension = crossDimension, state = crossBusinessState, interactive = false)
                }
            }
        }
    }
}
