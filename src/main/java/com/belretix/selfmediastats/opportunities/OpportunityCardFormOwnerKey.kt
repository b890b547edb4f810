/*
 * Identifies who owns a card form: a user ID, an access token and a session generation.
 */
package com.belretix.selfmediastats.opportunities

internal class OpportunityCardFormOwnerKey(
    val userId: String,
    private val accessToken: String,
    val sessionGeneration: Long
) {
    /**
     * The private token takes part in equality, so the same user under a new token or generation
     * counts as a different owner.
     */
    override fun equals(other: Any?): Boolean {
        return other is OpportunityCardFormOwnerKey &&
            userId == other.userId &&
            accessToken == other.accessToken &&
            sessionGeneration == other.sessionGeneration
    }

    override fun hashCode(): Int {
        return (((userId.hashCode() * 31) + accessToken.hashCode()) * 31) + sessionGeneration.hashCode()
    }

    override fun toString(): String {
        // The token is never printed.
        return "OpportunityCardFormOwnerKey(userId=$userId, sessionGeneration=$sessionGeneration, token=redacted)"
    }
}
