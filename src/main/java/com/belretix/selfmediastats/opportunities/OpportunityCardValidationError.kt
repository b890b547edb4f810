/*
 * Pairs a card field with the message shown when its check fails.
 */
package com.belretix.selfmediastats.opportunities

internal data class OpportunityCardValidationError(
    val field: OpportunityCardField,
    val message: String,
)
