package com.belretix.selfmediastats.account

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.accountSessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "account_session")

// Format: "<userId length>:<userId><refreshToken>"
private fun PendingLogout.encode(): String = "${userId.length}:${userId}${refreshToken}"

/**
 * Reverses encode. The length prefix lets userId contain ':'. For example, userId "ab" with token
 * "xyz" becomes "2:abxyz". Any malformed, empty or blank part yields null.
 */
private fun decodePendingLogout(encoded: String): PendingLogout? {
    val separatorIndex = encoded.indexOf(':')
    if (separatorIndex <= 0) return null
    val userIdLength = encoded.substring(0, separatorIndex).toIntOrNull() ?: return null
    val userIdStart = separatorIndex + 1
    val refreshTokenStart = userIdStart + userIdLength
    // Requiring at least one character after userId rejects an empty refresh token.
    if (userIdLength <= 0 || refreshTokenStart >= encoded.length) return null
    return PendingLogout(
        userId = encoded.substring(userIdStart, refreshTokenStart).takeIf(String::isNotBlank) ?: return null,
        refreshToken = encoded.substring(refreshTokenStart).takeIf(String::isNotBlank) ?: return null,
    )
}
