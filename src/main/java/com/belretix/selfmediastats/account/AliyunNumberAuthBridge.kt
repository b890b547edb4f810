/*
 * Declares the number-authentication operations the app uses: setup with a secret, environment
 * check, preloading, token requests, authorization-page control and a replaceable event listener.
 */
package com.belretix.selfmediastats.account

import android.app.Activity

interface AliyunNumberAuthBridge {
    fun initialize(schemeSecret: String): Boolean

    fun isEnvironmentAvailable(): Boolean

    fun setEventListener(listener: AliyunNumberAuthEventListener?)

    fun preloadLogin(timeoutMillis: Int, onComplete: () -> Unit)

    fun requestLoginToken(activity: Activity, timeoutMillis: Int)

    fun configureAuthorizationUi(activity: Activity)

    fun closeAuthorizationPage()

    fun clearPreInfo()
}
