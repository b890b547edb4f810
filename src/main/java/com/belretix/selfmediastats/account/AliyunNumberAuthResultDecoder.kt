/*
 * Turns the SDK's success and failure callback payloads into events. The two decode methods parse
 * the JSON into a TokenRet and pass its fields to the matching Code method. That method checks the
 * request id first. A missing, unparseable or unsafe payload or id yields Ignored.
 */
package com.belretix.selfmediastats.account

import com.mobile.auth.gatewayauth.model.TokenRet

internal object AliyunNumberAuthResultDecoder {
    fun decodeSuccess(response: String?): AliyunNumberAuthEvent {
        val ret = parse(response) ?: return AliyunNumberAuthEvent.Ignored
        return decodeSuccessCode(ret.code, ret.token, ret.requestId)
    }

    fun decodeSuccessCode(
        code: String?,
        token: String?,
        providerRequestId: String?,
    ): AliyunNumberAuthEvent {
        // The id is checked before the code, so even 600000 with a valid token is Ignored when the
        // id is empty or holds a space.
        val requestId = providerRequestId?.takeIf(::isSafeRequestId) ?: return AliyunNumberAuthEvent.Ignored
        // Only 600001 marks a page start and only 600000 can carry a token; any other code, null
        // included, ends the request through mapFailureCode.
        return when (code) {
            "600001" -> AliyunNumberAuthEvent.AuthPageStarted(requestId)
            "600000" -> {
                // A 600000 code with a null or blank token is not a success; it completes as a
                // failed SdkFailure instead.
                val accessToken = token?.takeIf(String::isNotBlank)
                accessToken?.let { AliyunNumberAuthEvent.TokenSucceeded(requestId, it) }
                    ?: AliyunNumberAuthEvent.Completed(
                        requestId,
                        NumberAuthTokenResult.Failed(NumberAuthFailureReason.SdkFailure),
                    )
            }
            else -> AliyunNumberAuthEvent.Completed(requestId, mapFailureCode(code))
        }
    }

    fun decodeFailure(response: String?): AliyunNumberAuthEvent {
        val ret = parse(response) ?: return AliyunNumberAuthEvent.Ignored
        return decodeFailureCode(ret.code, ret.requestId)
    }

    fun decodeFailureCode(
        code: String?,
        providerRequestId: String?,
    ): AliyunNumberAuthEvent {
        val requestId = providerRequestId?.takeIf(::isSafeRequestId) ?: return AliyunNumberAuthEvent.Ignored
        return AliyunNumberAuthEvent.Completed(requestId, mapFailureCode(code))
    }

    private fun parse(response: String?): TokenRet? {
        if (response.isNullOrBlank()) return null
        // LinkageError is caught besides Exception, so a missing or mismatched SDK class during
        // parsing also gives null rather than escaping the callback.
        return try {
            TokenRet.fromJson(response)
        } catch (_: LinkageError) {
            null
        } catch (_: Exception) {
            null
        }
    }

    // Only short ids made of letters, digits and a few punctuation marks are accepted.
    private fun isSafeRequestId(requestId: String): Boolean {
        // Example: "req-1.a:b_2" passes; an empty id, a 257-character id, or one containing a
        // space or slash fails.
        return requestId.length in 1..MAX_PROVIDER_REQUEST_ID_LENGTH &&
            requestId.all { character ->
                character.isLetterOrDigit() || character in SAFE_REQUEST_ID_PUNCTUATION
            }
    }

    /**
     * For example 600015 becomes TimedOut and 700001 Cancelled; unlisted codes and null fall back
     * to SdkFailure.
     */
    private fun mapFailureCode(code: String?): NumberAuthTokenResult = when (code) {
        "700000",
        "700001",
        "700010",
        "700011",
        -> NumberAuthTokenResult.Cancelled

        "600007",
        "600008",
        "600009",
        "600025",
        -> NumberAuthTokenResult.Unavailable(NumberAuthUnavailableReason.NoSimOrMobileNetwork)

        "600015" ->
            NumberAuthTokenResult.Failed(NumberAuthFailureReason.TimedOut)

        else -> NumberAuthTokenResult.Failed(NumberAuthFailureReason.SdkFailure)
    }

    private const val MAX_PROVIDER_REQUEST_ID_LENGTH = 256
    private const val SAFE_REQUEST_ID_PUNCTUATION = "-_.:"
}
