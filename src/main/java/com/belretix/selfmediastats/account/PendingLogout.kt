/*
 * Holds a user id and refresh token awaiting logout, compared by value but never printed.
 */
package com.belretix.selfmediastats.account

class PendingLogout(
    val userId: String,
    val refreshToken: String,
) {
    override fun equals(other: Any?): Boolean =
        other is PendingLogout &&
            userId == other.userId &&
            refreshToken == other.refreshToken

    /**
     * Both fields feed the hash, so equal instances hash alike.
     */
    override fun hashCode(): Int = 31 * userId.hashCode() + refreshToken.hashCode()

    override fun toString(): String = "PendingLogout(redacted)"
}
