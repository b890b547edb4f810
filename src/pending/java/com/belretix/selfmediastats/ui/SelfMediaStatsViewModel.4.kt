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
