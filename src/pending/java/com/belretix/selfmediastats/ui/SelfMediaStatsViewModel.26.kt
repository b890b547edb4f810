package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.BuildConfig
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.DealFilters
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.reminder.ReminderNotificationPublisher
import com.belretix.selfmediastats.reminder.ReminderScheduler
import com.belretix.selfmediastats.update.ServerUpdateClient
import com.belretix.selfmediastats.update.ServerUpdateInfo
import com.belretix.selfmediastats.update.ServerUpdateState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SelfMediaStatsViewModel(
    private val repository: DealRepository,
    private val preferences: LocalAppPreferences,
    private val appContext: Context,
    private val reminderScheduler: ReminderScheduler = ReminderScheduler,
    private val exportWriter: ExportWriter? = null,
    sessionStore: SessionStore? = null,
    private val allowDevShortcutLogin: Boolean = BuildConfig.DEBUG,
    private val updateClient: ServerUpdateClient = ServerUpdateClient(appContext)
) : ViewModel() {
    private val sessionStore: SessionStore = sessionStore ?: SessionStore(appContext)

    fun reconcileReminders() {
        viewModelScope.launch {
            // Migrate before reading, so first() returns settings in the migrated form.
            preferences.migrateReminderPreferencesIfNeeded()
            var settings = preferences.reminderSettings.first()
            // Without notification permission every reminder kind is switched off.
            if (!ReminderNotificationPublisher.hasPermission(appContext)) {
                // Only kinds that are currently on are written, so nothing is written when all are
                // already off.
                if (settings.deadlineEnabled) preferences.setDeadlineReminderEnabled(false)
                if (settings.checkInEnabled) preferences.setCheckInReminderEnabled(false)
                if (settings.syncFailureEnabled) preferences.setSyncFailureReminderEnabled(false)
                // Keep the local copy in step with the writes above, so reconcile gets the
                // disabled values without reading the flow again.
                settings = settings.copy(deadlineEnabled = false, checkInEnabled = false, syncFailureEnabled = false)
            }
            reminderScheduler.reconcile(appContext, settings, sessionStore.readSession() != null)
        }
    }

    fun checkForServerUpdate() {
        viewModelScope.launch {
            updateState.value = ServerUpdateState.Checking
            runCatching { updateClient.checkForUpdate() }.onSuccess { info ->
                updateState.value = if (info == null) {
                    message.value = "当前已经是最新版本"
                    ServerUpdateState.UpToDate
                } else {
                    ServerUpdateState.Available(info)
                }
            }.onFailure { error ->
                updateState.value = ServerUpdateState.Error(error.toUserFacingMessage("检查更新失败，请稍后重试"))
            }
        }
    }

    fun downloadAndInstallServerUpdate(info: ServerUpdateInfo) {
        viewModelScope.launch {
            updateState.value = ServerUpdateState.Downloading(info)
            runCatching { updateClient.downloadAndInstall(info) }.onSuccess {
                updateState.value = ServerUpdateState.Idle
            }.onFailure { error ->
                updateState.value = ServerUpdateState.Error(error.toUserFacingMessage("下载更新失败，请稍后重试"))
            }
        }
    }

    fun clearUpdateState() { updateState.value = ServerUpdateState.Idle }

    fun selectCurrentLedger(ledgerId: String) {
        // Ids not in the loaded ledger list are ignored, so neither the preference nor the filters
        // change.
        if (ledgerSession.value.ledgers.any { it.id == ledgerId }) {
            viewModelScope.launch {
                preferences.setCurrentLedgerId(ledgerId)
                // Filters are reset on every valid switch so that filters set for the previous
                // ledger are not carried over.
                filters.value = DealFilters()
            }
        }
    }

    fun saveReceipt(receipt: Receipt) {
        viewModelScope.launch {
            requireWritableLedger(receipt.ledgerId) {
                // An id of 0 means the receipt has never been stored, so it is inserted; any other
                // id updates the existing row.
                if (receipt.id == 0L) repository.insertReceipt(receipt) else repository.updateReceipt(receipt)
                message.value = "已保存 ${receipt.name}"
            }
        }
    }
}
