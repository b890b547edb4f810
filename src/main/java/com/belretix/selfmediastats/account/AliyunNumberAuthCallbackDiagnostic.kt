/*
 * Builds a one-line log summary of a number-auth callback showing only the channel, a six-digit
 * code and whether a request ID exists.
 */
package com.belretix.selfmediastats.account

import java.util.Locale

import org.json.JSONObject

object AliyunNumberAuthCallbackDiagnostic {
    fun summarize(channel: AliyunNumberAuthCallbackChannel, response: String?): String {
        // Null, blank or malformed JSON gives a null payload, so the code reads unknown.
        val payload = response?.takeIf(String::isNotBlank)?.let {
            try {
                JSONObject(it)
            } catch (e: Exception) {
                null
            }
        }
        // For example, "600000" is kept, while "60000" or "abc123" becomes unknown.
        val code = payload?.optString("code")
            ?.takeIf { it.length == 6 && it.all(Char::isDigit) }
            ?: "unknown"
        val requestIdPresent = payload?.optString("requestId")?.isNotBlank() == true
        val normalizedChannel = channel.name.lowercase(Locale.ROOT)
        return "callback=$normalizedChannel code=$code requestIdPresent=$requestIdPresent"
    }
}
