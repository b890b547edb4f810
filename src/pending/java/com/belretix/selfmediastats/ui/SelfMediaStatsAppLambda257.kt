/*
 * Keeps thirty values: the UI state, the current LocalDate, two LazyListStates, two
 * AnnualAnimationRegistry values, several Ints and many callbacks. On each call with a Composer
 * and an Int it forwards them all to statisticsScreenContent, followed by those two, and returns
 * that call's result.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import java.time.LocalDate

// Captured arguments of a composable content lambda, forwarded to its body.
class SelfMediaStatsAppLambda257(
    val state: SelfMediaUiState,
    val today: LocalDate,
    val padding: PaddingValues,
    val statisticsMode: StatisticsMode,
    val onModeChange: (StatisticsMode) -> Unit,
    val value: String,
    val onSourceFilterChange: (String) -> Unit,
    val detail: String,
    val onToday: (String) -> Unit,
    val listState: LazyListState,
    val gridState: LazyListState,
    val weekStart: String,
    val value2: AnnualAnimationRegistry,
    val value3: AnnualAnimationRegistry,
    val selected: (PinnedStatistics) -> Unit,
    val declined: () -> Unit,
    val onPinned: (PinnedStatistics) -> Unit,
    val onUnpin: (PinnedStatistics) -> Unit,
    val note: (MonthlyOverview, YearlyOverview?) -> Unit,
    val pinned: (PinnedStatistics, MonthlySummary?) -> Unit,
    val missing: (MonthlyOverview, YearlyOverview?, MonthlySummary?) -> Unit,
    val period: (MonthlyOverview?, YearlyOverview?) -> Unit,
    val taskTitle: (String) -> Unit,
    val authoredMonth: () -> Unit,
    val rating: Boolean,
    val snapshot: () -> Unit,
    val monthName: (PinnedStatistics, MonthlySummary?, YearlyOverview?, MonthlyOverview) -> Unit,
    val year: Int,
    val monthName2: Int,
    val changed: Int,
) : Function2<Composer?, Int, Any?> {
    /**
     * Position is the only guard among same-typed fields. listState and gridState, value2 and
     * value3, and the (PinnedStatistics) -> Unit callbacks selected, onPinned and onUnpin could
     * each be swapped without a compile error. note, pinned, missing, period and monthName each
     * take a different mix of overview and summary types, several of them nullable, so those
     * callbacks must accept null there.
     */
    override operator fun invoke(p1: Composer?, p2: Int): Any? =
        statisticsScreenContent(state,today,padding,statisticsMode,onModeChange,value,onSourceFilterChange,detail,onToday,listState,gridState,weekStart,value2,value3,selected,declined,onPinned,onUnpin,note,pinned,missing,period,taskTitle,authoredMonth,rating,snapshot,monthName,year,monthName2,changed,p1,p2)
}
