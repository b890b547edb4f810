/*
 * The contract for a number-auth client: suspend calls check the environment, prepare after
 * consent and fetch a login token for an Activity. release reports Released or Deferred.
 */
package com.belretix.selfmediastats.account

import android.app.Activity

interface NumberAuthClient {
    suspend fun isEnvironmentAvailable(): Boolean

    suspend fun prepareAfterConsent(): NumberAuthPreparationResult

    suspend fun requestLoginToken(activity: Activity): NumberAuthTokenResult

    fun quitLoginPage()

    fun release(): NumberAuthReleaseDisposition

    /**
     * Defaults to false, so LazyNumberAuthClientProvider keeps the reference unless an
     * implementation opts in.
     */
    fun isSafeToDisposeAfterRelease(): Boolean = false
}
