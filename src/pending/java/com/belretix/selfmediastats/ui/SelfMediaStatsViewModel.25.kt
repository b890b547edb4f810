/*
 * Puts a single reminder switch on a view model built from a stats repository and local
 * preferences. setReminderEnabled passes its flag unchanged to setDeadlineReminderEnabled.
 */
package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.DealStatus
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.SelfMediaStatsRepository
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.launch

/**
 * Both dependencies come from the caller; none is built here.
 */
class SelfMediaStatsViewModel(
    private val repository: SelfMediaStatsRepository,
    private val preferences: LocalAppPreferences,
) : ViewModel() {

    /**
     * Only the deadline reminder is toggled; check-in and sync-failure reminders keep their own
     * settings.
     */
    fun setReminderEnabled(enabled: Boolean) {
        setDeadlineReminderEnabled(enabled)
    }

}
