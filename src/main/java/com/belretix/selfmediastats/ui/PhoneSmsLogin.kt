/*
 * Logs in with a phone number and SMS code, then hands the session to the login completion
 * coordinator. The coordinator must accept the attempt before the session is returned.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AccountLoginMethod
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.PhoneLoginCodeVerification
import com.belretix.selfmediastats.account.UserSession

internal suspend fun phoneSmsLogin(
    authRepository: AuthRepository?,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    appUnlockAndroidId: String,
    appUnlockDeviceName: String,
    dialingCode: String,
    cellphoneNumber: String,
    phoneVerificationCode: String,
    sessionId: String
): UserSession {
    // The repository is checked before an attempt begins, so no attempt is opened when it is
    // missing.
    val repository = checkNotNull(authRepository) { "云服务未配置" }
    // The attempt starts before the network request, so the coordinator already holds it while the
    // request runs.
    val attempt = accountLoginCompletionCoordinator.beginAttempt(AccountLoginMethod.PhoneSms)
    val session = repository.requestPhoneLoginSession(
        PhoneLoginCodeVerification(
            dialingCode,
            cellphoneNumber,
            phoneVerificationCode,
            sessionId,
            appUnlockAndroidId,
            appUnlockDeviceName
        )
    )
    // When completion returns false, the call throws instead of returning a session the
    // coordinator did not accept.
    if (!completeAccountLogin(accountLoginCompletionCoordinator, attempt, session)) {
        throw IllegalStateException("登录请求已失效，请重试")
    }
    return session
}
