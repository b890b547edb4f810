/*
 * Renders the month card as one lazy-list item. It passes the card the current selected date, the
 * given month cells and four callbacks that all write back to the shared selectedDate state. Each
 * callback is built on first composition, stored in the composer and reused on later passes.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import java.time.LocalDate

// Month card item of the schedule list; the navigation callbacks are remembered once.
internal class CalendarMonthItemContent(
    private val monthCells: List<CalendarMonthCell>,
    private val selectedDate: MutableState<LocalDate>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // The item is skipped whole only when the bits under mask 17 equal 16 and the composer
        // reports it may skip; otherwise the body below runs.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1156594726, changed, -1, "com.belretix.selfmediastats.ui.CalendarScheduleScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CalendarScheduleScreen.kt:96)")
            }

            // Reading the state during composition ties this item to selectedDate, so any write
            // from the callbacks below recomposes it with the new date.
            val date = selectedDate.value
            composer.startReplaceGroup(-913991256)
            var previousValue = composer.rememberedValue()
            // Composer.Empty means nothing is stored for this group yet; the lambda reads
            // selectedDate when called, so keeping the first instance never acts on a stale date.
            if (previousValue === Composer.Empty) {
                previousValue = { selectedDate.value = selectedDate.value.moveCalendarSelection(-1L) }
                composer.updateRememberedValue(previousValue)
            }

            val showPrevious = previousValue as () -> Unit
            composer.endReplaceGroup()
            // Each callback has its own replace group with a distinct key, keeping its remembered
            // slot apart from its neighbours'.
            composer.startReplaceGroup(-913986457)
            var nextValue = composer.rememberedValue()
            if (nextValue === Composer.Empty) {
                nextValue = { selectedDate.value = selectedDate.value.moveCalendarSelection(1L) }
                composer.updateRememberedValue(nextValue)
            }

            val showNext = nextValue as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-913981892)
            var todayValue = composer.rememberedValue()
            if (todayValue === Composer.Empty) {
                // Uses the system clock and default time zone at the moment of the click, not when
                // the lambda was stored.
                todayValue = { selectedDate.value = LocalDate.now() }
                composer.updateRememberedValue(todayValue)
            }

            val showToday = todayValue as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-913979441)
            var selectValue = composer.rememberedValue()
            if (selectValue === Composer.Empty) {
                selectValue = { it: LocalDate -> selectedDate.value = it }
                composer.updateRememberedValue(selectValue)
            }

            val selectDate = selectValue as (LocalDate) -> Unit
            composer.endReplaceGroup()
            CalendarMonthCard(
                date,
                monthCells,
                showPrevious,
                showNext,
                showToday,
                selectDate,
                composer,
                224640
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
