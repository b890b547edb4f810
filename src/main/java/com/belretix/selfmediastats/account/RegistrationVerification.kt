/*
 * Holds the registration token returned after verification and when it expires.
 */
package com.belretix.selfmediastats.account

import java.time.Instant

data class RegistrationVerification(
    val registrationToken: String,
    val expiresAt: Instant,
) {
    /**
     * Only the expiry is printed; the token stays redacted.
     */
    override fun toString(): String =
        "RegistrationVerification(registrationToken=<redacted>, expiresAt=$expiresAt)"
}
