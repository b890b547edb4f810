package com.belretix.selfmediastats.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.accountcloud.AccountCloudCacheStore
import com.belretix.selfmediastats.data.HomeTaskDisplayMode
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.ReportAmountPreference
import com.belretix.selfmediastats.points.PointsSummary
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import kotlinx.coroutines.launch

class SelfMediaStatsViewModel(application: Application) : ViewModel() {
    private val preferences = LocalAppPreferences(application)
    private val sessionStore = SessionStore(application)
    private val accountCloudCache = AccountCloudCacheStore(application)

    fun setReportAmountPreference(preference: ReportAmountPreference) {
        viewModelScope.launch { preferences.setReportAmountPreference(preference) }
    }

    fun setHomeTaskDisplayMode(mode: HomeTaskDisplayMode) {
        viewModelScope.launch { preferences.setHomeTaskDisplayMode(mode) }
    }

    /**
     * Without scoped, only the session checks below run, and only inside the paging loop.
     */
    private suspend fun loadAccountPoints(
        api: HttpCloudSyncApi,
        scoped: AccountScopedWork? = null,
    ): PointsSummary {
        scoped?.let { requireCurrentAccountScope(it) }
        // The session is read once, and its userId keys both the per-page checks and the cache
        // write.
        val session = sessionStore.readSession() ?: error("请先登录账号")
        val summary = api.pointsSummary()
        scoped?.let { requireCurrentAccountScope(it) }
        // Duplicate ids are dropped after paging, keeping the first occurrence, so overlapping
        // pages store each entry once.
        val ledger = buildList {
            var cursor: String? = null
            // Caps the ledger at 5000 entries before deduplication, even if nextCursor is still
            // set.
            var pages = 0
            // Page through the ledger, at most 50 pages of 100 entries each.
            do {
                scoped?.let { requireCurrentAccountScope(it) }
                val page = api.pointsLedger(cursor = cursor, limit = 100)
                scoped?.let { requireCurrentAccountScope(it) }
                requireCurrentAccountSession(session.userId)
                addAll(page.items)
                cursor = page.nextCursor
                pages += 1
            } while (cursor != null && pages < 50)
            requireCurrentAccountSession(session.userId)
        }.distinctBy { it.id }
        // Scope is rechecked after every suspending step before the cache write and return.
        scoped?.let { requireCurrentAccountScope(it) }
        accountCloudCache.savePointsLedger(session.userId, ledger)
        scoped?.let { requireCurrentAccountScope(it) }
        return summary.copy(ledger = ledger)
    }
}
