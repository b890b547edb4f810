package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the local loadMoreOpportunities function of SelfMediaStatsApp.
 */
internal class LoadMoreOpportunitiesReference(
    private val opportunityRepository: OpportunityRepository,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : FunctionReferenceImpl(
    0,
    kotlin.jvm.internal.Intrinsics.Kotlin::class.java,
    "loadMoreOpportunities",
    "SelfMediaStatsApp" + "$" + "loadMoreOpportunities(Lcom/belretix/selfmediastats/opportunities/OpportunityRepository;Lkotlinx/coroutines/CoroutineScope;Lcom/belretix/selfmediastats/ui/AccountFeedbackPresentationCoordinator;Lcom/belretix/selfmediastats/ui/AccountFeedbackBoundary;)V",
    0
), kotlin.jvm.functions.Function0<kotlin.Unit> {

    /**
     * Arity 0 matches this invoke, which takes no argument. Every input comes from the values
     * captured at construction.
     */
    override fun invoke() {
        // The argument order must follow the signature string: repository, scope, coordinator,
        // boundary.
        loadMoreOpportunities(opportunityRepository, scope, accountFeedbackCoordinator, accountFeedbackBoundary)
    }
}
