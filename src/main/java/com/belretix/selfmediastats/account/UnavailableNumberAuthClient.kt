/*
 * Answers every number-authentication call with unavailability. Preparation and token requests
 * report the reason given at construction, the environment check returns false, quitting does
 * nothing, and release reports Released.
 */
package com.belretix.selfmediastats.account

import android.app.Activity

class UnavailableNumberAuthClient(
    private val reason: NumberAuthUnavailableReason,
) : NumberAuthClient {
    override suspend fun prepareAfterConsent(): NumberAuthPreparationResult =
        NumberAuthPreparationResult.Unavailable(reason)

    override suspend fun isEnvironmentAvailable(): Boolean = false

    override suspend fun requestLoginToken(activity: Activity): NumberAuthTokenResult =
        NumberAuthTokenResult.Unavailable(reason)

    override fun quitLoginPage() = Unit

    override fun release(): NumberAuthReleaseDisposition = NumberAuthReleaseDisposition.Released
}
