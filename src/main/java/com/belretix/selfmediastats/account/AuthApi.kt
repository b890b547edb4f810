/*
 * Declares the suspend calls behind the account flows: registration, one-click login, phone and
 * password login, password reset and setup, session refresh, password change, phone rebinding,
 * account deletion and logout. The multi-step flows chain their results. A captcha id and answer
 * go into a code request, the returned challenge id plus the SMS code go into verification, and
 * the resulting ticket goes into completion. Calls on an existing account take an access token,
 * while refresh and logout take the refresh token.
 */
package com.belretix.selfmediastats.account

import org.json.JSONException

interface AuthApi {
    @Throws(JSONException::class)
    suspend fun createRegistrationCaptcha(): GraphicCaptcha
    @Throws(JSONException::class)
    suspend fun requestRegistrationCode(request: RegistrationCodeRequest): SmsCodeChallenge
    @Throws(JSONException::class)
    suspend fun verifyRegistrationCode(request: RegistrationCodeVerification): RegistrationVerification
    /**
     * The ticket comes from the RegistrationVerification returned by verifyRegistrationCode.
     */
    suspend fun completeRegistration(request: RegistrationCompleteRequest): UserSession
    suspend fun loginWithOneClick(request: OneClickLoginRequest): UserSession
    suspend fun createPasswordResetCaptcha(): GraphicCaptcha
    suspend fun createPhoneLoginCaptcha(): GraphicCaptcha
    suspend fun requestPasswordResetCode(request: PasswordResetCodeRequest): SmsCodeChallenge
    suspend fun verifyPasswordResetCode(request: PasswordResetCodeVerification): PasswordResetVerification
    /**
     * This returns no session, unlike setPassword and the login calls.
     */
    suspend fun completePasswordReset(request: PasswordResetCompleteRequest)
    suspend fun setPassword(request: PasswordSetRequest): UserSession
    suspend fun requestPhoneLoginCode(request: PhoneLoginCodeRequest): SmsCodeChallenge
    suspend fun verifyPhoneLoginCode(request: PhoneLoginCodeVerification): UserSession
    suspend fun loginWithPassword(request: PasswordLoginRequest): UserSession
    suspend fun refreshSession(refreshToken: String): UserSession
    suspend fun changePassword(accessToken: String, currentPassword: String, newPassword: String)
    suspend fun requestPhoneRebindCode(accessToken: String, request: PhoneRebindCodeRequest): SmsCodeChallenge
    suspend fun confirmPhoneRebind(accessToken: String, request: PhoneRebindConfirmation): UserSession
    suspend fun requestAccountDeletionCode(
        accessToken: String,
        request: AccountDeletionCodeRequest,
    ): SmsCodeChallenge
    @Throws(JSONException::class)
    suspend fun deleteAccount(accessToken: String, confirmation: AccountDeletionConfirmation)
    suspend fun logout(refreshToken: String)
}
