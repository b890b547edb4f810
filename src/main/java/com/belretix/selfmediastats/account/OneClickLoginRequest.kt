package com.belretix.selfmediastats.account

/**
 * One-tap login request; toString redacts the token and device details.
 */
data class OneClickLoginRequest(
    val accessToken: String,
    val requestId: String,
    val deviceFingerprint: String,
    val deviceName: String
) {
    /**
     * Replaces the generated toString, so any newly added field must be added here by hand.
     */
    override fun toString(): String =
        "OneClickLoginRequest(accessToken=<redacted>, requestId=$requestId, " +
            "deviceFingerprint=<redacted>, deviceName=<redacted>)"
}
