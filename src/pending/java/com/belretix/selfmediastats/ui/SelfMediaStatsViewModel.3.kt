package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.accountcloud.AccountCloudCacheStore
import com.belretix.selfmediastats.accountcloud.AccountCloudRepository
import com.belretix.selfmediastats.accountcloud.AvatarImageImporter
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.pointsLoaded
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SelfMediaStatsViewModel(
    private val appContext: Context,
    private val repository: DealRepository,
    private val preferences: LocalAppPreferences,
    private val sessionStore: SessionStore,
    private val accountScopedWorkRegistry: AccountScopedWorkRegistry,
    private val accountCloudCache: AccountCloudCacheStore
) : ViewModel() {
    private val avatarImageImporter = AvatarImageImporter(appContext.contentResolver) { appContext.filesDir }
    private val mutablePointsCenterState = MutableStateFlow(PointsCenterUiState())

    val membershipCenterState: StateFlow<MembershipCenterUiState>

    val membershipCodeRedemptionState: StateFlow<MembershipCodeRedemptionUiState>

    /** 当前登录账号的积分中心状态；云端积分加载成功后覆盖。 */
    val pointsCenterState: StateFlow<PointsCenterUiState> = mutablePointsCenterState

    val platformMessagesState: StateFlow<PlatformMessagesUiState>

    internal val badgeAcquisitionQueue: StateFlow<List<CreativeBadgeAcquisition>>

    val ledgerSession: StateFlow<LedgerSessionState>

    private fun accountCloudRepository(): AccountCloudRepository? =
        HttpCloudSyncApi.from(appContext, sessionStore)?.let { api ->
            AccountCloudRepository(
                cache = accountCloudCache,
                profileApi = api,
                pointsApi = api,
                sessionStore = sessionStore,
                avatarImageImporter = avatarImageImporter
            )
        }

    /** 依次拉取个人资料、平台消息和积分；资料和积分失败时被忽略，不阻塞后续步骤。每一步前后都校验账号作用域。 */
    private suspend fun refreshAccountCloud(userId: String, work: AccountScopedWork? = null) {
        // A passed-in work wins over the registry's current one; with neither, nothing is
        // refreshed.
        val currentWork = work ?: accountScopedWorkRegistry.currentWork() ?: return
        val repository = accountCloudRepository() ?: return
        val expectedDisplayName = preferences.accountDisplayName.first()
        val expectedAvatarUri = preferences.accountAvatarUri.first()
        // The preference reads above suspend, so the scope is checked after them.
        requireCurrentAccountScope(currentWork)
        try {
            repository.refreshProfile(userId, expectedDisplayName, expectedAvatarUri)
            requireCurrentAccountScope(currentWork)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 资料刷新失败时忽略，继续后续步骤
        }
        requireCurrentAccountScope(currentWork)
        // Not wrapped in a try, so a failure here ends the refresh and points are not loaded.
        refreshPlatformMessagesForAccount(userId, currentWork, repository)
        requireCurrentAccountScope(currentWork)
        try {
            // With no API available, points are skipped and the current state is kept.
            val api = HttpCloudSyncApi.from(appContext, sessionStore) ?: return
            val points = loadAccountPoints(api, currentWork)
            requireCurrentAccountScope(currentWork)
            // Points are only written while the session still belongs to userId, on top of the
            // scope check.
            requireCurrentAccountSession(userId)
            // Merged into the existing state rather than replacing it.
            mutablePointsCenterState.value = mutablePointsCenterState.value.pointsLoaded(points)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 积分加载失败时忽略，保留当前积分状态
        }
    }

}
