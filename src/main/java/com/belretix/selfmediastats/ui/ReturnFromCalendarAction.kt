/*
 * Bundles the calendar origin, the home sub-screen state and its history, the selected tab and the
 * application-detail coordinator into a no-argument callable for returnFromCalendar. All four
 * states are shared holders, so the callee works on live navigation state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

internal class ReturnFromCalendarAction(
    private val calendarOrigin: MutableState<CalendarOrigin>,
    private val homeSubScreen: MutableState<HomeSubScreen>,
    private val homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    private val selectedTab: MutableState<AppTab>,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator
) : Function0<Unit> {

    override fun invoke() {
        returnFromCalendar(
            calendarOrigin,
            homeSubScreen,
            homeSubScreenHistory,
            selectedTab,
            opportunityApplicationDetailCoordinator
        )
    }
}
