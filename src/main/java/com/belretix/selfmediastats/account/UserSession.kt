/*
 * Holds a signed-in user's tokens and expiry. toString shows only the user id and expiry, hiding
 * the phone and both tokens.
 */
package com.belretix.selfmediastats.account

import java.time.Instant

data class UserSession(
    val userId: String,
    val phone: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Instant,
) {
    override fun toString(): String =
        "UserSession(userId=$userId, phone=<redacted>, accessToken=<redacted>, refreshToken=<redacted>, expiresAt=$expiresAt)"
}
