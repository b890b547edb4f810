/*
 * Renders the schedule panel as a lazy-list item for whatever date selectedDate holds, passing the
 * given schedules and deal click handler through unchanged. Unlike the month card item, it creates
 * no callbacks of its own.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.belretix.selfmediastats.data.Deal
import java.time.LocalDate

internal class CalendarSchedulePanelItemContent(
    private val selectedSchedules: List<CalendarScheduleItem>,
    private val onDealClick: (Deal) -> Unit,
    private val selectedDate: MutableState<LocalDate>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skips the whole body only when the bits under mask 17 equal 16 and the composer allows
        // skipping.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(952930051, changed, -1, "com.belretix.selfmediastats.ui.CalendarScheduleScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CalendarScheduleScreen.kt:110)")
            }

            // Reading selectedDate.value here subscribes the item to that state, so a new date
            // recomposes the panel, while selectedSchedules stays the list this object was built
            // with.
            CalendarSchedulePanel(
                selectedDate.value,
                selectedSchedules,
                onDealClick,
                composer,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
