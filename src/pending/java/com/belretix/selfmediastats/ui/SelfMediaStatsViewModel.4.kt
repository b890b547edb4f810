package com.belretix.selfmediastats.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.accountcloud.AccountCloudCacheStore
import com.belretix.selfmediastats.accountcloud.AccountCloudRepository
import com.belretix.selfmediastats.data.DealDatabase
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.sync.CloudSyncScheduler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class SelfMediaStatsViewModel(application: Application) : ViewModel() {
    internal val appContext: Context = application.applicationContext
    private val repository = DealRepository(DealDatabase.get(application).dealDao())
    private val cloudSyncScheduler = CloudSyncScheduler()
    internal val message = MutableStateFlow("")
    internal val accountSyncState = MutableStateFlow<AccountSyncUiState>(AccountSyncUiState.Checking)
    internal val mutablePlatformMessagesUiState = MutableStateFlow<PlatformMessagesUiState>(PlatformMessagesUiState.Loading)
    private val platformMessagesRefreshCoordinator = PlatformMessagesRefreshCoordinator()
    internal val activeAccountSession = MutableStateFlow<UserSession?>(null)
    internal val accountCloudCache = AccountCloudCacheStore(application)
    private var postLoginSyncUserId: String? = null

    private suspend fun refreshPlatformMessagesForAccount(
        userId: String,
        work: AccountScopedWork,
        repository: AccountCloudRepository
    ) {
        platformMessagesRefreshCoordinator.run(work) {
            requireCurrentAccountScope(work)
            val cachedMessages = accountCloudCache.messages(userId).first()
            // The account may have switched while the cache was read, so the scope is checked
            // again before the shared UI state is written.
            requireCurrentAccountScope(work)
            // Cached messages are shown first, and the state is then marked as refreshing while
            // the network call runs.
            mutablePlatformMessagesUiState.value = mutablePlatformMessagesUiState.value
                .platformMessagesCacheLoaded(cachedMessages)
                .beginPlatformMessagesRefresh()
            try {
                repository.refreshMessages(userId)
                requireCurrentAccountScope(work)
                val refreshedMessages = accountCloudCache.messages(userId).first()
                requireCurrentAccountScope(work)
                mutablePlatformMessagesUiState.value = mutablePlatformMessagesUiState.value
                    .platformMessagesRefreshSucceeded(refreshedMessages)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (_: Throwable) {
                // A failure is reported only if this work still belongs to the current account, so
                // an old account's error never appears after a switch.
                if (isCurrentAccountScope(work)) {
                    mutablePlatformMessagesUiState.value = mutablePlatformMessagesUiState.value
                        .platformMessagesRefreshFailed("平台消息刷新失败，请检查网络后重试")
                }
            }
        }
    }

    internal fun scheduleCloudSync() {
        cloudSyncScheduler.syncNow(appContext)
    }

    fun requestCloudSync() {
        refreshAccountCloudOnForeground()
        message.value = "云同步已开始"
    }

    fun refreshAccountCloudOnForeground() {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val userId = work.identity.userId
            scheduleCloudSync()
            refreshAccountCloud(userId)
        }
    }

    fun refreshPlatformMessages() {
        // Without a signed-in session there is no account to refresh, so the state is left
        // untouched.
        if (activeAccountSession.value == null) return
        mutablePlatformMessagesUiState.value = mutablePlatformMessagesUiState.value
            .beginPlatformMessagesRefresh()
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val repository = accountCloudRepository()
            if (repository == null) {
                mutablePlatformMessagesUiState.value = mutablePlatformMessagesUiState.value
                    .beginPlatformMessagesRefresh()
                    .platformMessagesRefreshFailed("平台消息刷新失败，请稍后重试")
                return@launchAccountScopedWork
            }
            refreshPlatformMessagesForAccount(work.identity.userId, work, repository)
        }
    }

    fun prepareAccountSync() {
        startAccountSync(AccountSyncTrigger.Manual)
    }

    fun syncAccountAfterLogin(userId: String) {
        // Post-login sync runs once per user ID, so repeated calls for the same user are ignored.
        if (postLoginSyncUserId == userId) return
        postLoginSyncUserId = userId
        startAccountSync(AccountSyncTrigger.PostLogin)
    }

    fun retryAccountSyncAfterLogin(userId: String) {
        // A retry while a sync is still busy is ignored, and clearing the stored ID lets the retry
        // get past the once-per-user guard.
        if (accountSyncState.value.isBusy) return
        postLoginSyncUserId = null
        syncAccountAfterLogin(userId)
    }

}
