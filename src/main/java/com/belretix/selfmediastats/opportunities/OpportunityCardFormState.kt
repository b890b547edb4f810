/*
 * Holds the immutable state of an opportunity card form. Each transition returns a modified copy,
 * so callers must store the result. A form starts from loading or ready, then moves through
 * profile loading, edits, validation and submission. canDismiss and canConfirm are derived from
 * the three flags rather than stored.
 */
package com.belretix.selfmediastats.opportunities

internal data class OpportunityCardFormState(
    val opportunityId: String,
    val ownerKey: OpportunityCardFormOwnerKey,
    val card: OpportunityCard = OpportunityCard("", "", "", ""),
    val isLoading: Boolean = true,
    val isProfileLoaded: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val validationError: OpportunityCardValidationError? = null,
) {
    val canDismiss: Boolean
        get() = !isSubmitting

    /**
     * Confirming needs a loaded profile with nothing in flight. After profileLoadFailed this stays
     * false, because only ready sets isProfileLoaded to true.
     */
    val canConfirm: Boolean
        get() = isProfileLoaded && !isLoading && !isSubmitting

    fun updateCard(value: OpportunityCard): OpportunityCardFormState {
        // Any edit clears both error kinds, so a message never outlives the input that caused it.
        return copy(card = value, errorMessage = null, validationError = null)
    }

    fun profileLoadFailed(message: String): OpportunityCardFormState {
        return copy(
            isLoading = false,
            isProfileLoaded = false,
            errorMessage = message,
            validationError = null,
        )
    }

    /**
     * Resets to the same flags as loading while keeping the card already entered.
     */
    fun retryLoading(): OpportunityCardFormState {
        return copy(
            isLoading = true,
            isProfileLoaded = false,
            isSubmitting = false,
            errorMessage = null,
            validationError = null,
        )
    }

    fun withValidationError(error: OpportunityCardValidationError): OpportunityCardFormState {
        // The two error kinds are kept exclusive here: a validation error replaces any general
        // message.
        return copy(errorMessage = null, validationError = error)
    }

    fun startSubmitting(): OpportunityCardFormState {
        return copy(isSubmitting = true, errorMessage = null, validationError = null)
    }

    fun submissionFailed(message: String): OpportunityCardFormState {
        // Leaves validationError untouched and reopens both dismiss and confirm.
        return copy(isSubmitting = false, errorMessage = message)
    }

    companion object {
        fun loading(
            id: String,
            ownerKey: OpportunityCardFormOwnerKey,
        ): OpportunityCardFormState {
            return OpportunityCardFormState(
                opportunityId = id,
                ownerKey = ownerKey,
            )
        }

        fun ready(
            id: String,
            ownerKey: OpportunityCardFormOwnerKey,
            card: OpportunityCard,
        ): OpportunityCardFormState {
            return OpportunityCardFormState(
                opportunityId = id,
                ownerKey = ownerKey,
                card = card,
                isLoading = false,
                isProfileLoaded = true,
            )
        }
    }
}
