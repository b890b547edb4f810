/*
 * Wires the account side of the view model. The repository, preferences, session store, platform
 * messages, account sync, app config and cloud sync factory all come through the constructor. A
 * lifecycle coordinator is either taken from the caller or built here. A coordinator built here
 * receives applyAccountStateTransition as a function reference, so it applies its transitions back
 * into this view model.
 */
package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.SyncDataChoice
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.points.PointsCenterUiState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/** 负责登录会话、本地偏好与登出清理。 */
class SelfMediaStatsViewModel(
    private val repository: DealRepository,
    private val preferences: LocalAppPreferences,
    private val sessionStore: SessionStore,
    private val httpPlatformMessagesApi: PlatformMessagesApi,
    private val accountSyncService: AccountSyncService,
    private val appConfig: AppConfig,
    private val cloudSyncRepositoryFactory: CloudSyncRepositoryFactory,
    private val accountScopedWorkRegistry: AccountScopedWorkRegistry = AccountScopedWorkRegistry(),
    private val externalAccountStateLifecycleCoordinator: AccountStateLifecycleCoordinator? = null,
) : ViewModel() {
    /**
     * A passed-in coordinator is used as is; the registry, repository and session store reach only
     * a coordinator built here.
     */
    private val accountStateLifecycleCoordinator =
        externalAccountStateLifecycleCoordinator
            ?: AccountStateLifecycleCoordinator(
                registry = accountScopedWorkRegistry,
                repository = repository,
                sessionStore = sessionStore,
                applyTransition = ::applyAccountStateTransition,
            )

    // 跟踪当前界面已接受的会话，以及该会话的作用域是否已就绪。
    private val activeAccountSession = MutableStateFlow<UserSession?>(null)
    private val accountScopeResolved = MutableStateFlow(false)
    /**
     * Set by clearAccountStateForSessionRecovery to the user whose redemption form is kept across
     * recovery.
     */
    private var membershipCodeRedemptionRecoveryUserId: String? = null

}
