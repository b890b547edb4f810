package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the local searchOpportunities function of SelfMediaStatsApp.
 */
internal class SearchOpportunitiesReference(
    private val opportunityRepository: OpportunityRepository,
    private val scope: CoroutineScope,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary
) : FunctionReferenceImpl(
    1,
    kotlin.jvm.internal.Intrinsics.Kotlin::class.java,
    "searchOpportunities",
    "SelfMediaStatsApp" + "$" + "searchOpportunities(Lcom/belretix/selfmediastats/opportunities/OpportunityRepository;Lkotlinx/coroutines/CoroutineScope;Lcom/belretix/selfmediastats/ui/AccountFeedbackPresentationCoordinator;Lcom/belretix/selfmediastats/ui/AccountFeedbackBoundary;Ljava/lang/String;)V",
    0
), kotlin.jvm.functions.Function1<String, kotlin.Unit> {

    /**
     * Arity 1 in the constructor matches this single query parameter. If one changes without the
     * other, the reported arity is wrong.
     */
    override fun invoke(query: String) {
        // The query goes last, after the four captured values, which matches the order in the
        // signature string.
        searchOpportunities(opportunityRepository, scope, accountFeedbackCoordinator, accountFeedbackBoundary, query)
    }
}
