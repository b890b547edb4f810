/*
 * Bundles the card-form state holder, repository, owner key, request coordinator and a coroutine
 * scope into a no-argument callback that forwards them to retryOpportunityCardProfile. Because it
 * implements () -> Unit, an instance can be passed wherever a plain lambda is expected and carries
 * its dependencies with it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityRepository
import kotlinx.coroutines.CoroutineScope

internal class OpportunityCardProfileRetry(
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val opportunityRepository: OpportunityRepository,
    private val opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // The scope is handed on rather than used here, so this class launches no coroutine
        // itself.
        retryOpportunityCardProfile(
            opportunityCardForm = opportunityCardForm,
            opportunityRepository = opportunityRepository,
            opportunityCardFormOwnerKey = opportunityCardFormOwnerKey,
            opportunityCardFormRequestCoordinator = opportunityCardFormRequestCoordinator,
            scope = scope,
        )
    }
}
