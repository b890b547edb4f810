/*
 * Packages the return to login after account deletion as a no-argument callable. The constructor
 * captures the application-detail coordinator, the auth flow view model and the shared Compose
 * state holders for tabs, Mine sub-screen navigation, messages, confirmation and logout flags. On
 * invoke, every one of them is forwarded by name to returnToLoginAfterAccountDeletion.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

/**
 * Fields are MutableState references rather than values, so each call acts on whatever those
 * states hold at that moment.
 */
private class ReturnToLoginAfterAccountDeletionAction(
    private val opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val explicitAccountClearInProgress: MutableState<Boolean>,
    private val pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    private val accountSettingsMessage: MutableState<String?>,
    private val accountConfirmation: MutableState<AccountConfirmation?>,
    private val selectedTab: MutableState<AppTab>,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    private val forceLoginAfterLogout: MutableState<Boolean>,
    private val launchAuthMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Named arguments match each of the eleven captured values to the parameter of the same
        // name.
        returnToLoginAfterAccountDeletion(
            opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
            authFlowStateHolder = authFlowStateHolder,
            explicitAccountClearInProgress = explicitAccountClearInProgress,
            pendingOpportunityTabAfterLogin = pendingOpportunityTabAfterLogin,
            accountSettingsMessage = accountSettingsMessage,
            accountConfirmation = accountConfirmation,
            selectedTab = selectedTab,
            mineSubScreen = mineSubScreen,
            mineSubScreenHistory = mineSubScreenHistory,
            forceLoginAfterLogout = forceLoginAfterLogout,
            launchAuthMessage = launchAuthMessage,
        )
    }
}
