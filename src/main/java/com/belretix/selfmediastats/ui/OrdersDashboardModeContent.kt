/*
 * Chooses the statistics body for the selected mode and cross-fades between the annual, all-years
 * and current-month reports. Every branch gets the same page padding, and its bottom inset is
 * scaled by the local content scale to clear the floating bottom navigation. Callbacks are
 * narrowed by binding the active year or month, so the child reports never need to know the
 * period. List states and animation registries are passed in rather than created inside a branch,
 * so they are not discarded when that branch leaves composition.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.belretix.selfmediastats.data.Deal

@Composable
internal fun OrdersDashboardModeContent(
    state: SelfMediaUiState,
    activeYear: String,
    activeMonth: String,
    selectedMode: StatisticsMode,
    historicalPresentation: HistoricalStatisticsPresentation,
    annualPresentation: AnnualStatisticsPresentation,
    historicalListState: LazyListState,
    annualListState: LazyListState,
    historicalAnimationRegistry: AnnualAnimationRegistry,
    annualAnimationRegistry: AnnualAnimationRegistry,
    onDealClick: (Deal) -> Unit,
    onStatisticsMetricClick: (StatisticsOrderPeriod, StatisticsOrderMetric) -> Unit,
    onStatisticsDimensionClick: (StatisticsOrderPeriod, StatisticsOrderDimensionFilter) -> Unit,
    onAnnualBusinessDirectoryClick: (
        año: String,
        dimension: AnnualBusinessDimension,
        initialSort: StatisticsBusinessSort,
    ) -> Unit,
    onHistoricalBusinessDirectoryClick: (
        dimension: AnnualBusinessDimension,
        initialSort: StatisticsBusinessSort,
    ) -> Unit,
    onYearSelected: (String) -> Unit,
    onModeSelected: (StatisticsMode) -> Unit,
    onViewCurrentMonthOrders: (String) -> Unit,
    onAnnualMonthClick: (String) -> Unit,
) {
    // Crossfade keeps the outgoing branch composed until its fade finishes. During a switch, two
    // branches can render at once, and both read the same current parameters.
    Crossfade(
        targetState = selectedMode,
    ) { mode ->
        when (mode) {
            StatisticsMode.Annual -> {
                // The rendered mode may still differ from selectedMode while the transition runs.
                val isModeActive = selectedMode == StatisticsMode.Annual
                // Only the branch matching selectedMode gets startAnimations true. For example, on
                // a switch from Annual to AllYears, the fading annual copy receives false.
                // onSortClick prepends activeYear so the directory opens for the year on screen,
                // and it is re-remembered whenever that year changes.
                AnnualReportContent(
                    presentation = annualPresentation,
                    listState = annualListState,
                    startAnimations = isModeActive,
                    animationRegistry = annualAnimationRegistry,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = SmjAppSizes.pageHorizontal,
                        top = SmjAppSpacing.space16,
                        end = SmjAppSizes.pageHorizontal,
                        bottom = statisticsCompensatedInset(
                            FloatingBottomNavSafePadding,
                            LocalStatisticsContentScale.current,
                        ),
                    ),
                    onSortClick = remember(onAnnualBusinessDirectoryClick, activeYear) {
                        { dimension, initialSort -> onAnnualBusinessDirectoryClick(activeYear, dimension, initialSort) }
                    },
                    onMonthClick = onAnnualMonthClick,
                )
            }

            StatisticsMode.AllYears -> {
                // This is the same gate as in the annual branch, so a fading-out historical report
                // is passed startAnimations false.
                val isModeActive = selectedMode == StatisticsMode.AllYears
                // The business directory callback needs no year here, so it is forwarded
                // unchanged.
                HistoricalReportContent(
                    presentation = historicalPresentation,
                    listState = historicalListState,
                    startAnimations = isModeActive,
                    animationRegistry = historicalAnimationRegistry,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = SmjAppSizes.pageHorizontal,
                        top = SmjAppSpacing.space16,
                        end = SmjAppSizes.pageHorizontal,
                        bottom = statisticsCompensatedInset(
                            FloatingBottomNavSafePadding,
                            LocalStatisticsContentScale.current,
                        ),
                    ),
                    onBusinessSortClick = onHistoricalBusinessDirectoryClick,
                    onYearClick = remember(onYearSelected, onModeSelected) {
                        { year ->
                            onYearSelected(year)
                            // The year is selected before the mode switches to Annual. A tapped
                            // year in the historical list therefore leads to that year's annual
                            // report.
                            onModeSelected(StatisticsMode.Annual)
                        }
                    },
                )
            }

            // This mode has no animation gate or registry, and every callback binds activeMonth.
            // Metric and dimension taps wrap it as StatisticsOrderPeriod.Month; for example, a
            // metric tap while month M is active calls onStatisticsMetricClick(Month(M), metric).
            // Each lambda is remembered against its callback and activeMonth, so a new instance is
            // built only when either one changes.
            StatisticsMode.CurrentMonth -> MonthlyReportContent(
                state = state,
                activeMonth = activeMonth,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = SmjAppSizes.pageHorizontal,
                    top = SmjAppSpacing.space16,
                    end = SmjAppSizes.pageHorizontal,
                    bottom = statisticsCompensatedInset(
                        FloatingBottomNavSafePadding,
                        LocalStatisticsContentScale.current,
                    ),
                ),
                onViewCurrentMonthOrders = remember(onViewCurrentMonthOrders, activeMonth) {
                    { onViewCurrentMonthOrders(activeMonth) }
                },
                onDealClick = onDealClick,
                onMetricClick = remember(onStatisticsMetricClick, activeMonth) {
                    { metric -> onStatisticsMetricClick(StatisticsOrderPeriod.Month(activeMonth), metric) }
                },
                onDimensionClick = remember(onStatisticsDimensionClick, activeMonth) {
                    { filter -> onStatisticsDimensionClick(StatisticsOrderPeriod.Month(activeMonth), filter) }
                },
            )
        }
    }
}
