package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityCard
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import com.belretix.selfmediastats.opportunities.StaleOpportunityAccountException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The opportunity actions the screens' callbacks run: browse and search, paging, my applications
// and the business-card form. Each runs on the caller's scope; the repository keeps its own error
// message in its state, and a failure is also shown once as account feedback.

private fun launchOpportunityWork(
    scope: CoroutineScope,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    fallbackMessage: String,
    work: suspend () -> Unit,
) {
    scope.launch {
        try {
            work()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            accountFeedbackCoordinator.presentAccountSnackbar(accountFeedbackBoundary, error.message ?: fallbackMessage)
        }
    }
}

/**
 * Loads the first page of the featured list for the keyword; a blank keyword lists everything.
 */
internal fun searchOpportunities(
    opportunityRepository: OpportunityRepository,
    scope: CoroutineScope,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    keyword: String,
) = launchOpportunityWork(scope, accountFeedbackCoordinator, accountFeedbackBoundary, "商机加载失败") {
    opportunityRepository.loadInitial(keyword)
}

internal fun loadMoreOpportunities(
    opportunityRepository: OpportunityRepository,
    scope: CoroutineScope,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
) = launchOpportunityWork(scope, accountFeedbackCoordinator, accountFeedbackBoundary, "加载更多失败") {
    opportunityRepository.loadMore()
}

/**
 * My applications need a signed-in account; without a session nothing is requested.
 */
internal fun loadOpportunityApplicationsInitial(
    opportunityRepository: OpportunityRepository,
    session: UserSession?,
    scope: CoroutineScope,
    opportunityApplicationsState: State<OpportunityApplicationsState>,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
    query: String = opportunityApplicationsState.value.query,
) {
    if (session == null) return
    launchOpportunityWork(scope, accountFeedbackCoordinator, accountFeedbackBoundary, "报名记录加载失败") {
        opportunityRepository.loadApplicationsInitial(query)
    }
}

internal fun loadMoreOpportunityApplications(
    opportunityRepository: OpportunityRepository,
    session: UserSession?,
    scope: CoroutineScope,
    accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    accountFeedbackBoundary: AccountFeedbackBoundary,
) {
    if (session == null) return
    launchOpportunityWork(scope, accountFeedbackCoordinator, accountFeedbackBoundary, "加载更多报名记录失败") {
        opportunityRepository.loadApplicationsMore()
    }
}

/**
 * An edit applies only to a form that belongs to the current owner.
 */
internal fun updateOpportunityCardDraft(
    ownerKey: OpportunityCardFormOwnerKey,
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    card: OpportunityCard,
) {
    val form = opportunityCardForm.value ?: return
    if (form.ownerKey != ownerKey) return
    opportunityCardForm.value = form.updateCard(card)
}

/**
 * Closes the form unless a submission is in flight; a profile load still running is dropped.
 */
internal fun dismissOpportunityCardForm(
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
) {
    val form = opportunityCardForm.value ?: return
    if (!form.canDismiss) return
    opportunityCardFormRequestCoordinator.invalidate()
    opportunityCardForm.value = null
}

/**
 * Loads the account's default card again into the open form. The result applies only while the
 * same form and owner are current.
 */
internal fun retryOpportunityCardProfile(
    opportunityCardForm: MutableState<OpportunityCardFormState?>,
    opportunityRepository: OpportunityRepository,
    opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    scope: CoroutineScope,
) {
    val form = opportunityCardForm.value ?: return
    if (form.ownerKey != opportunityCardFormOwnerKey) return
    opportunityCardForm.value = form.retryLoading()
    val lease = opportunityCardFormRequestCoordinator.begin(form.opportunityId, opportunityCardFormOwnerKey)
    scope.launch {
        try {
            val card = opportunityRepository.loadCardProfile()
            if (opportunityCardFormRequestCoordinator.canApply(lease, opportunityCardForm.value, opportunityCardFormOwnerKey)) {
                opportunityCardForm.value = OpportunityCardFormState.ready(form.opportunityId, opportunityCardFormOwnerKey, card)
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (stale: StaleOpportunityAccountException) {
            // The account changed while loading; the form belongs to the previous owner.
        } catch (error: Throwable) {
            if (opportunityCardFormRequestCoordinator.canApply(lease, opportunityCardForm.value, opportunityCardFormOwnerKey)) {
                opportunityCardForm.value = opportunityCardForm.value?.profileLoadFailed(error.message ?: "默认名片加载失败，请重试")
            }
        }
    }
}
