/*
 * Imports a user-chosen Excel workbook into the ledger. importWorkbook launches a coroutine in the
 * view model's scope and passes its work as a block to requireWritableLedger. Inside that block it
 * reads every byte behind the URI, parses them into an import result, hands the result to the deal
 * repository and posts a summary into message. The view model also keeps filters, the message
 * text, the home refresh flag and membership center state as state flows.
 */
package com.belretix.selfmediastats.ui

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.DealFilters
import com.belretix.selfmediastats.excel.ExcelExporter
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.CloudSyncRepository
import com.belretix.selfmediastats.sync.CloudSyncStatus
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The suppressed lint check concerns the Context field, which holds the application context, not
 * an activity.
 */
@SuppressLint("StaticFieldLeak")
class SelfMediaStatsViewModel(application: Application) : ViewModel() {
    private val appContext: Context = application.applicationContext
    private val sessionStore = SessionStore(appContext)
    private val repository = DealRepository.getInstance(application)
    private val exporter = ExcelExporter()
    private val filters = MutableStateFlow(DealFilters())

    private val message = MutableStateFlow("")

    private val homeRefreshing = MutableStateFlow(false)
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())
    /**
     * Plain fields rather than state flows, so changes to them reach no collectors.
     */
    private var homeRefreshGeneration = 0L
    private var homeRefreshJob: Job? = null

    /**
     * Omitting replaceExisting passes true to repository.importWorkbook.
     */
    fun importWorkbook(contentResolver: ContentResolver, uri: Uri, replaceExisting: Boolean = true) {
        viewModelScope.launch {
            requireWritableLedger {
                // use closes the stream even when parsing throws; a null stream becomes a readable
                // error.
                val parsed = contentResolver.openInputStream(uri).use { stream ->
                    requireNotNull(stream) { "无法读取 Excel 文件" }.readBytes().parseLedgerWorkbookImportResult()
                }
                // Parsing finishes first, so a file that cannot be read or parsed throws before
                // this write.
                repository.importWorkbook(parsed, replaceExisting)
                // Counts come from the parsed feedback stats, so 3 projects, 5 receipts and 2
                // categories yield a message naming 3, 5 and 2.
                message.value = "已导入 ${parsed.workbookImportFeedbackStats.importedProjects} 条项目、${parsed.workbookImportFeedbackStats.importedReceipts} 条收款、${parsed.workbookImportFeedbackStats.categoryCount} 个自定义分类"
            }
        }
    }
}
