package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.points.LocalPointsRules
import com.belretix.selfmediastats.points.PointsSummary
import com.belretix.selfmediastats.reminder.ReminderSettings

internal class AccountPointsSummaryCombiner {
    /**
     * The summary is computed locally from deals and stored check-in and claim state.
     * reminderEnabled is the deadline reminder setting.
     */
    suspend operator fun invoke(
        deals: List<Deal>,
        settings: ReminderSettings,
        localPointsState: LocalPointsPreferenceState
    ): PointsSummary = LocalPointsRules.summaryFor(
        deals = deals,
        reminderEnabled = settings.deadlineEnabled,
        lastCheckInDate = localPointsState.lastCheckInDate,
        checkInCount = localPointsState.checkInCount,
        localBalance = localPointsState.balance,
        claimedTaskKeys = localPointsState.claimedTaskKeys
    )
}
