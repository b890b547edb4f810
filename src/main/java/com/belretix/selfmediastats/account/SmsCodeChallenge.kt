/*
 * Carries an issued SMS code challenge, with the retry delay in seconds and its expiry time.
 */
package com.belretix.selfmediastats.account

import java.time.Instant

data class SmsCodeChallenge(
    val challengeId: String,
    val maskedPhone: String,
    val retryAfterSeconds: Int,
    val expiresAt: Instant,
    val requestId: String? = null,
) {
    /**
     * Only the retry delay and expiry are printed, keeping identifiers and the phone out of logs.
     */
    override fun toString(): String =
        "SmsCodeChallenge(challengeId=<redacted>, maskedPhone=<redacted>, retryAfterSeconds=$retryAfterSeconds, expiresAt=$expiresAt, requestId=<redacted>)"
}
