/*
 * Events the number-auth bridge reports for one provider request: page started, token received, a
 * final result, or a dropped response. Every class keeps its request id internal, and toString
 * hides the id and token so that logging an event does not print them.
 */
package com.belretix.selfmediastats.account

sealed interface AliyunNumberAuthEvent {
    class AuthPageStarted(
        internal val providerRequestId: String,
    ) : AliyunNumberAuthEvent {
        override fun toString(): String {
            return "AliyunNumberAuthEvent.AuthPageStarted(providerRequestId=<redacted>)"
        }
    }

    class TokenSucceeded(
        internal val providerRequestId: String,
        internal val accessToken: String,
    ) : AliyunNumberAuthEvent {
        override fun toString(): String {
            return "AliyunNumberAuthEvent.TokenSucceeded(providerRequestId=<redacted>, accessToken=<redacted>)"
        }
    }

    class Completed(
        internal val providerRequestId: String,
        internal val result: NumberAuthTokenResult,
    ) : AliyunNumberAuthEvent {
        override fun toString(): String {
            return "AliyunNumberAuthEvent.Completed(providerRequestId=<redacted>, result=$result)"
        }
    }

    data object Ignored : AliyunNumberAuthEvent
}
