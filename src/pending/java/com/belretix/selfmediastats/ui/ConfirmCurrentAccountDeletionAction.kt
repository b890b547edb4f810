/*
 * Turns current-account deletion into a callback that takes a password and a captcha token. It
 * bundles the repositories, login coordinators and session-related state holders that
 * confirmCurrentAccountDeletion needs. Only the two strings vary from call to call, and everything
 * else is fixed at construction. The busy flag and session are captured values. The MutableState
 * holders, such as the post-login sync id, the pending cloud restore id and the force-login flag,
 * are shared references, so the called function sees their live contents.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.AccountLoginAttempt
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityRepository

internal class ConfirmCurrentAccountDeletionAction(
    private val accountSettingsBusy: Boolean,
    private val authRepository: AuthRepository,
    private val accountSession: UserSession?,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val accountSettingsMessage: MutableState<String?>,
    private val accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val viewModel: SelfMediaStatsViewModel,
    private val opportunityRepository: OpportunityRepository,
    private val activeOneClickAttempt: MutableState<AccountLoginAttempt?>,
    private val postLoginSyncUserId: MutableState<String?>,
    private val pendingCloudRestoreUserId: MutableState<String?>,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
) : (String, String) -> Unit {
    /**
     * Argument order matters. The first string is the password and the second is the captcha
     * token. Both are String, so the compiler cannot catch a swap at call sites.
     */
    override fun invoke(password: String, captchaToken: String) {
        confirmCurrentAccountDeletion(
            accountSettingsBusy = accountSettingsBusy,
            authRepository = authRepository,
            accountSession = accountSession,
            authFlowStateHolder = authFlowStateHolder,
            accountSettingsMessage = accountSettingsMessage,
            accountLoginCompletionCoordinator = accountLoginCompletionCoordinator,
            oneClickLoginCoordinator = oneClickLoginCoordinator,
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            viewModel = viewModel,
            opportunityRepository = opportunityRepository,
            activeOneClickAttempt = activeOneClickAttempt,
            postLoginSyncUserId = postLoginSyncUserId,
            pendingCloudRestoreUserId = pendingCloudRestoreUserId,
            explicitAccountClearInProgress = explicitAccountClearInProgress,
            pendingOpportunityTabAfterLogin = pendingOpportunityTabAfterLogin,
            forceLoginAfterLogout = forceLoginAfterLogout,
            password = password,
            captchaToken = captchaToken,
        )
    }
}
