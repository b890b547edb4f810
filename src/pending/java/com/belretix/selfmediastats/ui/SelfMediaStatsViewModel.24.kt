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

    fun exportTemplateWorkbook(contentResolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            val state = uiState.value
            val currentLedger = state.ledgerSession.currentLedger
            // Throws inside the launched coroutine when no ledger is selected, so neither the
            // export nor the message happens.
            require(currentLedger != null) { "请先选择账本" }
            templateExporter.exportToUri(
                contentResolver,
                uri,
                currentLedger.id,
                LedgerTemplate.fromStorage(currentLedger.template),
                state.business.categories
            )
            message.value = "已生成导入模板"
        }
    }

    fun saveDeal(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) {
                // The stored subscribers field is replaced by latestSubscribers before saving.
                repository.upsertDeal(deal.copy(subscribers = deal.latestSubscribers))
                message.value = "项目已保存"
            }
        }
    }

    // Same write as saveDeal, but posts no message.
    fun saveDealSilently(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) {
                repository.upsertDeal(deal.copy(subscribers = deal.latestSubscribers))
            }
        }
    }

    fun archiveDeal(deal: Deal) {
        viewModelScope.launch {
            try {
                requireWritableLedger(deal.ledgerId) {
                    val archivedAt = System.currentTimeMillis()
                    // Archiving clears the schedule, resets status, delivery and payment to their
                    // initial values and reopens the deal; archivedAt and updatedAt share one
                    // timestamp.
                    deal.copy(
                        startDate = "",
                        endDate = "",
                        status = "未开始",
                        deliveryStatus = DeliveryStatus.NotUploaded,
                        paymentStatus = PaymentStatus.Unpaid,
                        closed = false,
                        stage = ProjectStage.Archived,
                        archivedAt = archivedAt,
                        updatedAt = archivedAt
                    ).let { repository.upsertDeal(it) }
                    message.value = "已归档"
                }
            } catch (error: CancellationException) {
                // Rethrown so coroutine cancellation propagates normally instead of being shown to
                // the user as a failed archive.
                throw error
            } catch (error: Exception) {
                message.value = "归档失败，请重试"
            }
        }
    }

    fun deleteDeal(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) {
                repository.deleteDeal(deal)
                message.value = "已移入回收站"
            }
        }
    }

    fun restoreDeal(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) {
                repository.restoreDeal(deal)
                message.value = "已恢复项目"
            }
        }
    }

    fun restoreArchivedDealToStage(deal: Deal, targetStage: ProjectStage): Deal {
        val restored = restoredToWorkflowStage(deal, targetStage)
        // When the stage change alters nothing, the same instance is returned and no write is
        // launched.
        if (restored == deal) return deal
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) {
                repository.upsertDeal(restored)
            }
        }
        // Returned before the launched write finishes, so the caller sees the new stage at once;
        // the stored copy catches up later.
        return restored
    }

    fun restoreCompletedDealToActive(deal: Deal): Deal {
        // Uses the archived-deal path with InProgress as the target, so a deal that needs no
        // change comes back unchanged.
        return restoreArchivedDealToStage(deal, ProjectStage.InProgress)
    }

    fun permanentlyDeleteDeal(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) {
                repository.permanentlyDeleteDeal(deal.id)
                message.value = "项目已删除"
            }
        }
    }

    fun emptyTrash() {
        viewModelScope.launch {
            requireWritableLedger {
                repository.emptyTrash(protectActiveInvestorDebts = false)
                message.value = "回收站已清空"
            }
        }
    }

}
