package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the local loadMoreOpportunityApplications function of SelfMediaStatsApp.
 */
internal class LoadMoreOpportunityApplicationsReference(
    private val opportunityRepository: OpportunityRepository,
    private val accountSession: UserSession?,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : FunctionReferenceImpl(
    0,
    kotlin.jvm.internal.Intrinsics.Kotlin::class.java,
    "loadMoreOpportunityApplications",
    "SelfMediaStatsApp" + "$" + "loadMoreOpportunityApplications(Lcom/belretix/selfmediastats/opportunities/OpportunityRepository;Lcom/belretix/selfmediastats/account/UserSession;Lkotlinx/coroutines/CoroutineScope;Lcom/belretix/selfmediastats/ui/AccountFeedbackPresentationCoordinator;Lcom/belretix/selfmediastats/ui/AccountFeedbackBoundary;)V",
    0
), kotlin.jvm.functions.Function0<kotlin.Unit> {

    /**
     * This takes no argument, matching arity 0. Unlike the initial load, it passes no query and no
     * applications State, only the captured session, which may be null.
     */
    override fun invoke() {
        // The order follows the signature string: repository, session, scope, coordinator,
        // boundary.
        loadMoreOpportunityApplications(
            opportunityRepository,
            accountSession,
            scope,
            accountFeedbackCoordinator,
            accountFeedbackBoundary
        )
    }
}
