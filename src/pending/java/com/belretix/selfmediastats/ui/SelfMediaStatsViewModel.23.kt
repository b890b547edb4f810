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
    private var homeRefreshGeneration = 0L
    private var homeRefreshJob: Job? = null

    fun refreshHomeFromCloud() {
        // Single-flight guard: a second call while a refresh is running is ignored rather than
        // queued.
        if (homeRefreshing.value) return
        homeRefreshing.value = true
        // Each refresh takes a new generation number, so a late-finishing older refresh cannot
        // overwrite the message or refreshing flag of a newer one.
        val generation = ++homeRefreshGeneration
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val syncRepository = CloudSyncRepository(
                    repository = repository,
                    sessionStore = sessionStore,
                    api = HttpCloudSyncApi.from(appContext, sessionStore),
                    database = AppDatabase.getInstance(appContext),
                )
                syncRepository.syncNow()
                // The account may have changed while syncing was suspended, so the scope is
                // checked again before any result is applied.
                requireCurrentAccountScope(work)
                // A sync failure shows up in the repository state rather than as an exception, so
                // it is thrown here to reach the shared error-message path.
                if (syncRepository.state.value.status == CloudSyncStatus.Failed) {
                    throw IllegalStateException(
                        syncRepository.state.value.message ?: "云同步失败",
                    )
                }
                refreshAccountCloud(work.identity.userId, work)
                requireCurrentAccountScope(work)
                message.value = "数据已刷新"
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                val error = throwable.toUserFacingMessage("操作失败，请稍后重试")
                if (isCurrentAccountScope(work) && generation == homeRefreshGeneration) {
                    // The expired-login message is shown unchanged; every other error gets the
                    // refresh-failure prefix.
                    message.value = if (error == "登录已过期，请重新登录账号") error else "刷新失败：$error"
                }
            } finally {
                // Only the latest refresh of the current account may clear the refreshing state.
                if (isCurrentAccountScope(work) && generation == homeRefreshGeneration) {
                    homeRefreshing.value = false
                    homeRefreshJob = null
                }
            }
        }
        // No work was started, so nothing will reach the finally block; the flag is reset here or
        // refreshing would stay true.
        if (job == null) {
            homeRefreshing.value = false
            return
        }
        homeRefreshJob = job
    }
    fun setQuery(query: String) {
        filters.value = filters.value.copy(query = query)
    }
    fun toggleIncompleteOnly() {
        filters.value = filters.value.copy(showIncompleteOnly = !filters.value.showIncompleteOnly)
    }
    fun toggleUnsettledOnly() {
        filters.value = filters.value.copy(showUnsettledOnly = !filters.value.showUnsettledOnly)
    }
    fun toggleArchivedOnly() {
        filters.value = filters.value.copy(showArchivedOnly = !filters.value.showArchivedOnly)
    }
    fun setPlatform(platform: String?) {
        // A blank platform is stored as null, which means no platform filter.
        filters.value = filters.value.copy(platform = platform?.takeIf { it.isNotBlank() })
    }
    fun setSettlementMonth(month: String?) {
        filters.value = filters.value.copy(settlementMonth = month?.takeIf { it.isNotBlank() })
    }
    fun importWorkbook(contentResolver: ContentResolver, uri: Uri, replaceExisting: Boolean = true) {
        viewModelScope.launch {
            requireWritableLedger {
                // use closes the stream even when parsing throws; a null stream becomes a readable
                // error.
                val parsed = contentResolver.openInputStream(uri).use { stream ->
                    requireNotNull(stream) { "无法读取 Excel 文件" }.readBytes().parseLedgerWorkbookImportResult()
                }
                repository.importWorkbook(parsed, replaceExisting)
                message.value = "已导入 ${parsed.workbookImportFeedbackStats.importedProjects} 条项目、${parsed.workbookImportFeedbackStats.importedReceipts} 条收款、${parsed.workbookImportFeedbackStats.categoryCount} 个自定义分类"
            }
        }
    }
    fun exportWorkbook(contentResolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            val membership = mutableMembershipCenterState.value
            // An unresolved entitlement is reported separately so a loading state is not mistaken
            // for a missing Pro feature.
            if (!membership.isEntitlementResolved) {
                message.value = "会员权益加载中，请稍后重试"
                return@launch
            }
            if (!membership.entitlement.exportHistory) {
                message.value = "升级 Creator Pro 解锁 Excel 历史导出"
                return@launch
            }
            // One snapshot is read so the ledger, projects, receipts and categories exported all
            // come from the same state.
            val snapshot = uiState.value
            val ledger = requireNotNull(snapshot.ledgerSession.currentLedger) { "请先选择账本" }
            val ledgerId = ledger.id
            val template = LedgerTemplate.fromStorage(ledger.template)
            val rawProjects = snapshot.business.projects
            val receipts = snapshot.business.receipts
            val categories = snapshot.business.categories
            exporter.exportToUri(
                contentResolver = contentResolver,
                uri = uri,
                accountId = ledgerId,
                template = template,
                projects = rawProjects,
                receipts = receipts,
                customCategories = categories,
            )
            message.value = "已导出新版 Excel"
        }
    }
}
