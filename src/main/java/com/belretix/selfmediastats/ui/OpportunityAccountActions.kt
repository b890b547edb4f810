/*
 * Runs the opportunity actions that need an account: switching list tabs, toggling a favorite, and
 * opening and sending the business-card form. Each action first goes through
 * launchedLoginWhenSignedOut and ends there when it starts login. Remaining work runs on the
 * caller's scope; cancellation is rethrown and other failures become a snackbar or a form error.
 * The card actions share opportunityCardForm with OpportunityCardFormRequestCoordinator: begin
 * issues a lease before launching, and a result is written only if canApply accepts that lease
 * against the form and owner key current at completion.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.SessionLease
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.feedback.FeedbackRequest
import com.belretix.selfmediastats.feedback.FeedbackSubmissionOwner
import com.belretix.selfmediastats.feedback.FeedbackSubmissionState
import com.belretix.selfmediastats.feedback.HttpFeedbackApi
import com.belretix.selfmediastats.feedback.isSubmitting
import com.belretix.selfmediastats.feedback.shouldApplyFeedbackSubmissionResult
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityPlatformAccount
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.StaleOpportunityAccountException
import com.belretix.selfmediastats.opportunities.validateOpportunityCard
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The opportunity and feedback actions that need a signed-in account. Signed out, each one starts
// login through selfMediaStatsAppRequestLaunchLoginFromLocalMode, as the mine screens do.

/**
 * Signed out ([signedOut]), starts login from local mode and answers true, so the action stops there.
 */
private fun launchedLoginWhenSignedOut(
    signedOut: Boolean,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    opportunityRepository: OpportunityRepository,
    explicitAccountClearInProgress: MutableState<Boolean>,
    forceLoginAfterLogout: MutableState<Boolean>,
    accountSessionStore: SessionStore,
): Boolean {
    // Every caller state and coordinator is passed through unchanged, so this helper decides
    // nothing beyond whether to ask for login.
    if (signedOut) {
        requestLaunchLoginFromLocalMode(
            logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator, accountLoginCompletionCoordinator,
            oneClickLoginCoordinator, authFlowStateHolder, viewModel, opportunityRepository,
            explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore,
        )
    }
    // The answer is the flag itself; nothing from requestLaunchLoginFromLocalMode is read, so the
    // caller stops whenever it reported signed out.
    return signedOut
}

/**
 * Selects a tab. A tab that needs login is kept pending while signed out; Favorites and my
 * applications load when they open.
 */
internal fun requestOpportunityTab(
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountSession: UserSession?,
    opportunityListTabState: MutableState<OpportunityListTab>,
    pendingOpportunityTabAfterLoginState: MutableState<OpportunityListTab?>,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    opportunityRepository: OpportunityRepository,
    explicitAccountClearInProgressState: MutableState<Boolean>,
    forceLoginAfterLogoutState: MutableState<Boolean>,
    accountSessionStore: SessionStore,
    scope: CoroutineScope,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    opportunityApplicationsState: State<OpportunityApplicationsState>,
    tab: OpportunityListTab,
) {
    // resolveOpportunityTabRequest receives the current tab, the wanted tab and whether a session
    // exists, and returns both the tab to show and the tab to reopen after login.
    val request = resolveOpportunityTabRequest(opportunityListTabState.value, tab, accountSession != null)
    // Both fields are written before the login check, so a pending tab is stored even though the
    // function returns below. A null loginTarget clears any earlier pending tab.
    opportunityListTabState.value = request.selected
    pendingOpportunityTabAfterLoginState.value = request.loginTarget
    // The signed-out signal here is a non-null loginTarget, not a missing session, so a tab
    // resolved without a login target proceeds even with no session.
    if (
        launchedLoginWhenSignedOut(
            request.loginTarget != null, logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder, viewModel,
            opportunityRepository, explicitAccountClearInProgressState, forceLoginAfterLogoutState, accountSessionStore,
        )
    ) return
    // Branches on the resolved tab, which may differ from the tab that was asked for.
    when (request.selected) {
        // Nothing is loaded for Featured from here.
        OpportunityListTab.Featured -> Unit
        OpportunityListTab.Favorites -> scope.launch {
            try {
                opportunityRepository.loadFavorites()
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown before the general catch, so a cancelled scope is not
                // reported to the user as a failed load.
                throw cancelled
            } catch (error: Throwable) {
                // The exception's own message is preferred; the fixed text is used only when the
                // message is null.
                accountFeedbackCoordinator.presentAccountSnackbar(accountFeedbackBoundary, error.message ?: "收藏加载失败")
            }
        }
        // The session is passed on, and loadOpportunityApplicationsInitial requests nothing when
        // it is null. The query defaults to the one already in opportunityApplicationsState.
        OpportunityListTab.Applications -> loadOpportunityApplicationsInitial(
            opportunityRepository = opportunityRepository,
            session = accountSession,
            scope = scope,
            opportunityApplicationsState = opportunityApplicationsState,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary,
        )
    }
}

/**
 * Toggles the opportunity's favorite through the repository by id; this function changes no local
 * state. When signed out it starts login instead, and a failed toggle shows a snackbar.
 */
internal fun toggleOpportunityFavorite(
    opportunityRepository: OpportunityRepository,
    accountSession: UserSession?,
    scope: CoroutineScope,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    explicitAccountClearInProgressState: MutableState<Boolean>,
    forceLoginAfterLogoutState: MutableState<Boolean>,
    accountSessionStore: SessionStore,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    opportunity: Opportunity,
) {
    if (
        launchedLoginWhenSignedOut(
            accountSession == null, logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder, viewModel,
            opportunityRepository, explicitAccountClearInProgressState, forceLoginAfterLogoutState, accountSessionStore,
        )
    ) return
    // The call is launched only after the login check, with the opportunity captured at tap time.
    scope.launch {
        try {
            opportunityRepository.toggleFavorite(opportunity.id)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            accountFeedbackCoordinator.presentAccountSnackbar(accountFeedbackBoundary, error.message ?: "收藏操作失败")
        }
    }
}

/**
 * Opens the business-card form for the opportunity and loads the account's default card and the
 * day's quota into it.
 */
internal fun requestOpportunityCard(
    accountSession: UserSession?,
    opportunityRepository: OpportunityRepository,
    scope: CoroutineScope,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    explicitAccountClearInProgress: MutableState<Boolean>,
    forceLoginAfterLogout: MutableState<Boolean>,
    accountSessionStore: SessionStore,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    opportunity: Opportunity,
) {
    // With no session, login starts and no form is opened.
    if (
        launchedLoginWhenSignedOut(
            accountSession == null, logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder, viewModel,
            opportunityRepository, explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore,
        )
    ) return
    // The form enters its loading state before any request, so it appears at once. It replaces
    // whatever form was open, even one for another opportunity.
    opportunityCardForm.value = OpportunityCardFormState.loading(opportunity.id, opportunityCardFormOwnerKey)
    // The lease ties this request's results to the check below; it is taken before launching so
    // the coroutine can compare it at completion.
    val lease = opportunityCardFormRequestCoordinator.begin(opportunity.id, opportunityCardFormOwnerKey)
    scope.launch {
        try {
            // Called for its effect; the return value is not used here. If it throws, the card is
            // not loaded and the failure branch runs.
            opportunityRepository.loadQuota()
            val card = opportunityRepository.loadCardProfile()
            // The form is read again at completion, because it may have been dismissed, reopened
            // or taken over by a later request while loading.
            if (opportunityCardFormRequestCoordinator.canApply(lease, opportunityCardForm.value, opportunityCardFormOwnerKey)) {
                // A fresh ready state carrying the loaded card replaces the loading one.
                opportunityCardForm.value = OpportunityCardFormState.ready(opportunity.id, opportunityCardFormOwnerKey, card)
            }
        } catch (cancelled: CancellationException) {
            // Rethrown ahead of the other catches, so cancellation is not turned into a form
            // error.
            throw cancelled
        } catch (stale: StaleOpportunityAccountException) {
            // The account changed while loading; the form belongs to the previous owner.
        } catch (error: Throwable) {
            // The same lease check guards the failure write, so an outdated request cannot mark a
            // newer form as failed.
            if (opportunityCardFormRequestCoordinator.canApply(lease, opportunityCardForm.value, opportunityCardFormOwnerKey)) {
                // The safe call leaves a null form null. The exception message is preferred over
                // the fixed text.
                opportunityCardForm.value = opportunityCardForm.value?.profileLoadFailed(error.message ?: "默认名片加载失败，请重试")
            }
        }
    }
}

/**
 * Sends the form's card with the ledger's creator accounts. A card that fails validation is
 * marked on its field and not sent; after a send the form closes and the opportunity reads as sent.
 */
internal fun submitOpportunityCard(
    opportunityRepository: OpportunityRepository,
    accountSession: UserSession?,
    opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    scope: CoroutineScope,
    logoutCleanupBusy: Boolean,
    launchAuthBusy: Boolean,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    authFlowStateHolder: AuthFlowViewModel,
    viewModel: SelfMediaStatsViewModel,
    explicitAccountClearInProgress: MutableState<Boolean>,
    forceLoginAfterLogout: MutableState<Boolean>,
    accountSessionStore: SessionStore,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    uiState: State<SelfMediaUiState>,
    selectedOpportunity: MutableState<Opportunity?>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    opportunity: Opportunity,
) {
    // Signed out, nothing is validated or sent.
    if (
        launchedLoginWhenSignedOut(
            accountSession == null, logoutCleanupBusy, launchAuthBusy, opportunityApplicationDetailCoordinator,
            accountLoginCompletionCoordinator, oneClickLoginCoordinator, authFlowStateHolder, viewModel,
            opportunityRepository, explicitAccountClearInProgress, forceLoginAfterLogout, accountSessionStore,
        )
    ) return
    // With no open form there is nothing to send.
    val form = opportunityCardForm.value ?: return
    // Sending needs a form that allows confirming, that was opened for this opportunity and that
    // belongs to the current owner; any mismatch returns without a change.
    if (!form.canConfirm || form.opportunityId != opportunity.id || form.ownerKey != opportunityCardFormOwnerKey) return
    // validateOpportunityCard returns null for a valid card. Otherwise the error is stored on the
    // form and no request or lease is made.
    validateOpportunityCard(form.card)?.let { error ->
        opportunityCardForm.value = form.withValidationError(error)
        return
    }
    // The form is marked as submitting before the lease is taken, so its state reflects the send
    // before the coroutine starts.
    opportunityCardForm.value = form.startSubmitting()
    // A new lease for the send is tied to this opportunity and owner.
    val lease = opportunityCardFormRequestCoordinator.begin(opportunity.id, opportunityCardFormOwnerKey)
    // Creator accounts are snapshotted at tap time, and any with deletedAt set are left out. For
    // example, A with no deletedAt and B deleted send only A's platform and accountName.
    val platformAccounts = uiState.value.creatorAccounts
        .filter { it.deletedAt == null }
        .map { OpportunityPlatformAccount(platform = it.platform, accountName = it.accountName) }
    scope.launch {
        try {
            // form.card is the card captured at tap time, so later edits to the draft are not
            // sent.
            opportunityRepository.submitCard(opportunity.id, platformAccounts, form.card)
            // Success is applied only while this lease still matches the current form and owner.
            if (opportunityCardFormRequestCoordinator.canApply(lease, opportunityCardForm.value, opportunityCardFormOwnerKey)) {
                // Setting the form to null closes it.
                opportunityCardForm.value = null
                // The selected opportunity is marked sent only when it is the same one. With
                // selected id 7 and submitted id 7, the copy gets hasSubmitted = true; with
                // selected id 9 or none selected, the value is unchanged.
                selectedOpportunity.value = selectedOpportunity.value
                    ?.takeIf { it.id == opportunity.id }
                    ?.copy(hasSubmitted = true)
                    ?: selectedOpportunity.value
                // The confirmation is shown only when the success was applied.
                accountFeedbackCoordinator.presentAccountSnackbar(accountFeedbackBoundary, "名片已发送")
            }
        } catch (cancelled: CancellationException) {
            // Rethrown first, so a cancelled send does not mark the form as failed.
            throw cancelled
        } catch (stale: StaleOpportunityAccountException) {
            // The account changed while sending; the form belongs to the previous owner.
        } catch (error: Throwable) {
            // The same lease and owner check guards the failure write.
            if (opportunityCardFormRequestCoordinator.canApply(lease, opportunityCardForm.value, opportunityCardFormOwnerKey)) {
                // submissionFailed is applied to the form current at completion. The exception
                // message is preferred over the fixed text.
                opportunityCardForm.value = opportunityCardForm.value?.submissionFailed(error.message ?: "名片发送失败")
            }
        }
    }
}
