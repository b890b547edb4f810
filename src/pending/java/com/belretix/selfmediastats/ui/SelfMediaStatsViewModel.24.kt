/*
 * Lets the view model be built three ways. The primary constructor takes every collaborator. One
 * secondary constructor fills the three writer roles from a single repository, and another starts
 * from a ledger snapshot with a ledger switcher. saveDealSilently stores a deal from a coroutine
 * in the view model's scope, gated through requireWritableLedger with the deal's own ledger id.
 */
package com.belretix.selfmediastats.ui

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.DeliveryStatus
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.PaymentStatus
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.domain.restoredToWorkflowStage
import com.belretix.selfmediastats.excel.ExcelExporter
import com.belretix.selfmediastats.excel.ExcelTemplateExporter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Optional collaborators default to null and switchLedger to a no-op, so callers may leave them
 * out.
 */
class SelfMediaStatsViewModel(
    private val initialSnapshot: LedgerSnapshot?,
    private val exporter: ExcelExporter,
    private val templateExporter: ExcelTemplateExporter,
    private val settingsExportProvider: SettingsExportProvider? = null,
    private val debtTransactionWriter: DebtTransactionWriter? = null,
    private val legacyDebtAdoptionWriter: LegacyDebtAdoptionWriter? = null,
    private val switchLedger: suspend (String) -> Unit = {}
) : ViewModel() {
    // The repository serves as the settings export provider, debt transaction writer and legacy
    // debt adoption writer; no initial snapshot is given.
    constructor(
        repository: SelfMediaRepository,
        exporter: ExcelExporter,
        templateExporter: ExcelTemplateExporter
    ) : this(
        initialSnapshot = null,
        exporter = exporter,
        templateExporter = templateExporter,
        settingsExportProvider = repository,
        debtTransactionWriter = repository,
        legacyDebtAdoptionWriter = repository
    )

    // With this constructor the three writer roles keep their null defaults.
    constructor(
        initialSnapshot: LedgerSnapshot,
        exporter: ExcelExporter,
        templateExporter: ExcelTemplateExporter,
        createLedger: suspend (name: String, template: LedgerTemplate) -> Unit,
        switchLedger: suspend (ledgerId: String) -> Unit
    ) : this(
        initialSnapshot = initialSnapshot,
        exporter = exporter,
        templateExporter = templateExporter,
        switchLedger = switchLedger
    )

    private val message = MutableStateFlow<String?>(null)

    // Same write as saveDeal, but posts no message.
    fun saveDealSilently(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) {
                // The copy replaces subscribers with latestSubscribers, so a deal with subscribers
                // 100 and latestSubscribers 120 is stored with 120.
                repository.upsertDeal(deal.copy(subscribers = deal.latestSubscribers))
            }
        }
    }

}
