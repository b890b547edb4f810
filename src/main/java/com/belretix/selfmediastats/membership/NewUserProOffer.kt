/*
 * Carries a new user's Pro offer state, which defaults to ineligible, unclaimed and undated.
 */
package com.belretix.selfmediastats.membership

import java.time.Instant

data class NewUserProOffer(
    val eligible: Boolean = false,
    val claimed: Boolean = false,
    val expiresAt: Instant? = null,
    val claimDeadline: Instant? = null,
    val reminderAllowed: Boolean = false,
)
