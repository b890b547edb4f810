/*
 * Wraps a form owner key and the shared card-form state holder into an (OpportunityCard) -> Unit
 * callback, so each card edit is forwarded to updateOpportunityCardDraft together with that fixed
 * key and holder.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.opportunities.OpportunityCard
import com.belretix.selfmediastats.opportunities.OpportunityCardFormOwnerKey
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState

internal class OpportunityCardDraftUpdate(
    private val opportunityCardFormOwnerKey: OpportunityCardFormOwnerKey,
    private val opportunityCardForm: MutableState<OpportunityCardFormState?>,
) : (OpportunityCard) -> Unit {
    /**
     * The key and holder are fixed at construction; only the card changes from call to call.
     */
    override fun invoke(card: OpportunityCard) {
        updateOpportunityCardDraft(
            ownerKey = opportunityCardFormOwnerKey,
            opportunityCardForm = opportunityCardForm,
            card = card,
        )
    }
}
