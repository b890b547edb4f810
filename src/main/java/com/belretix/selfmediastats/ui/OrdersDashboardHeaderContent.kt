/*
 * Adapts dashboard state to the callbacks that UnifiedStatisticsHeader expects. A period key
 * picked on the wheel is routed to the month or the year handler according to the current mode.
 * Sharing is reduced to a no-argument lambda that captures the current mode, year, month and
 * historical presentation.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun OrdersDashboardHeaderContent(
    selectedMode: StatisticsMode,
    activeYear: String,
    activeMonth: String,
    periodWheelState: StatisticsPeriodWheelState,
    historicalPresentation: HistoricalStatisticsPresentation,
    onYearSelected: (String) -> Unit,
    onMonthSelected: (String) -> Unit,
    onBackToAllYears: () -> Unit,
    onSearch: () -> Unit,
    onShare: (
        selectedMode: StatisticsMode,
        activeYear: String,
        activeMonth: String,
        historicalPresentation: HistoricalStatisticsPresentation,
    ) -> Unit,
) {
    // Each remember lists every value its lambda captures. The lambdas are therefore rebuilt only
    // when one of those values changes, so a stale mode or period is never shared.
    UnifiedStatisticsHeader(
        periodWheelState = periodWheelState,
        onPeriodKeySelected = remember(selectedMode, onMonthSelected, onYearSelected) {
            { key ->
                when (selectedMode) {
                    // The same key string goes to onMonthSelected in this mode and to
                    // onYearSelected in Annual mode.
                    StatisticsMode.CurrentMonth -> onMonthSelected(key)
                    StatisticsMode.Annual -> onYearSelected(key)
                    // AllYears has no single period to pick, so a wheel selection is ignored.
                    StatisticsMode.AllYears -> Unit
                }
            }
        },
        onBackToAllYears = onBackToAllYears,
        onSearch = onSearch,
        onShare = remember(onShare, selectedMode, activeYear, activeMonth, historicalPresentation) {
            { onShare(selectedMode, activeYear, activeMonth, historicalPresentation) }
        },
    )
}
