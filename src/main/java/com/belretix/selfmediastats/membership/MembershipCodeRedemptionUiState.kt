/*
 * Holds the redemption form's state. canonicalCode and canSubmit are recomputed from the stored
 * fields on every read, and the pending key and code are internal to the module.
 */
package com.belretix.selfmediastats.membership

data class MembershipCodeRedemptionUiState(
    val input: String = "",
    val isSubmitting: Boolean = false,
    val result: MembershipCodeRedemptionResult? = null,
    val errorMessage: String? = null,
    val retryAfterSeconds: Int = 0,
    internal val pendingIdempotencyKey: String? = null,
    internal val pendingCanonicalCode: String? = null,
) {
    val canonicalCode: String?
        get() = canonicalMembershipRedemptionCodeOrNull(input)

    /**
     * All four conditions must hold, or beginRedemptionSubmission returns the state unchanged.
     */
    val canSubmit: Boolean
        get() = canonicalCode != null &&
            !isSubmitting &&
            retryAfterSeconds == 0 &&
            result == null

    /**
     * Masks the entered code and the pending idempotency values.
     */
    override fun toString(): String =
        "MembershipCodeRedemptionUiState(input=<redacted>, isSubmitting=$isSubmitting, " +
            "result=$result, errorMessage=$errorMessage, retryAfterSeconds=$retryAfterSeconds, " +
            "pendingIdempotencyKey=<redacted>, pendingCanonicalCode=<redacted>)"
}
