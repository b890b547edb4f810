/*
 * Packages the card-form state holder and its request coordinator as a no-argument callback that
 * hands both to dismissOpportunityCardForm when invoked.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState

internal class OpportunityCardFormDismiss(
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
    private val opportunityCardFormRequestCoordinator: OpportunityCardFormRequestCoordinator,
) : () -> Unit {
    /**
     * Because it takes no input, every call forwards the same two references captured at
     * construction.
     */
    override fun invoke() {
        dismissOpportunityCardForm(
            opportunityCardForm = opportunityCardForm,
            opportunityCardFormRequestCoordinator = opportunityCardFormRequestCoordinator,
        )
    }
}
