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

class SelfMediaStatsViewModel(
    private val repository: SelfMediaStatsRepository,
    private val preferences: LocalAppPreferences,
) : ViewModel() {

    /**
     * Links and the Archived status go in one update, so the deal is never stored as archived
     * while still holding its old link. A null link stays null; a blank one is trimmed to an empty
     * string, not null.
     */
    fun archiveDealWithLinks(
        deal: Deal,
        publishUrl: String?,
    ) {
        // Launched in viewModelScope, so the update is cancelled if the ViewModel is cleared
        // before it finishes.
        viewModelScope.launch {
            // The copy takes the ledger id handed to this block rather than deal.ledgerId, so the
            // stored deal carries whatever ledger the write check settles on.
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                repository.updateDeal(
                    deal.copy(
                        ledgerId = ledgerId,
                        publishUrl = publishUrl?.trim(),
                        status = DealStatus.Archived,
                    ),
                )
            }
        }
    }

    fun updatePublishLinks(
        deal: Deal,
        publishUrl: String?,
    ) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                repository.updateDeal(
                    deal.copy(
                        ledgerId = ledgerId,
                        publishUrl = publishUrl?.trim(),
                    ),
                )
            }
        }
    }

    fun updateSettlementDate(
        deal: Deal,
        settlementDate: LocalDate,
    ) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                repository.updateDeal(
                    deal.copy(
                        ledgerId = ledgerId,
                        expectedSettlementDate = settlementDate,
                    ),
                )
            }
        }
    }

    /**
     * Only the deadline reminder is toggled; check-in and sync-failure reminders keep their own
     * settings.
     */
    fun setReminderEnabled(enabled: Boolean) {
        setDeadlineReminderEnabled(enabled)
    }

    // Each reminder setting is saved first, then the scheduled reminders are brought in line with it.
    fun setDeadlineReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferences.setDeadlineReminderEnabled(enabled)
            reconcileRemindersInternal()
        }
    }

    fun setDeadlineReminderLeadDays(days: Int) {
        viewModelScope.launch {
            preferences.setDeadlineReminderLeadDays(days)
            reconcileRemindersInternal()
        }
    }

    fun setDeadlineReminderTime(time: LocalTime) {
        viewModelScope.launch {
            preferences.setDeadlineReminderTime(time)
            reconcileRemindersInternal()
        }
    }

    fun setCheckInReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferences.setCheckInReminderEnabled(enabled)
            reconcileRemindersInternal()
        }
    }

    fun setCheckInReminderTime(time: LocalTime) {
        viewModelScope.launch {
            preferences.setCheckInReminderTime(time)
            reconcileRemindersInternal()
        }
    }

    fun setSyncFailureReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferences.setSyncFailureReminderEnabled(enabled)
            reconcileRemindersInternal()
        }
    }

}
