package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

/**
 * After the account is deleted: drops every request and form of the deleted account, closes the
 * account screens and dialogs, and forces the login gate, as after a logout. Local ledgers stay.
 */
internal fun returnToLoginAfterAccountDeletion(
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    explicitAccountClearInProgress: MutableState<Boolean>,
    pendingOpportunityTabAfterLogin: MutableState<OpportunityListTab?>,
    accountSettingsMessage: MutableState<String?>,
    accountConfirmation: MutableState<AccountConfirmation?>,
    selectedTab: MutableState<AppTab>,
    mineSubScreen: MutableState<MineSubScreen>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    forceLoginAfterLogout: MutableState<Boolean>,
    launchAuthMessage: MutableState<String?>,
) {
    opportunityApplicationDetailCoordinator.invalidate()
    // Cancels the auth work still running and clears the deletion completion with the other forms.
    authFlowStateHolder.leaveAuthentication()
    explicitAccountClearInProgress.value = false
    pendingOpportunityTabAfterLogin.value = null
    accountSettingsMessage.value = null
    accountConfirmation.value = null
    selectedTab.value = AppTab.Home
    mineSubScreenHistory.value = emptyList()
    mineSubScreen.value = MineSubScreen.Dashboard
    launchAuthMessage.value = null
    forceLoginAfterLogout.value = true
}
