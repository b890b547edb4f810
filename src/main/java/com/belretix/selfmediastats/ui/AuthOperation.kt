/*
 * Enumerates the authentication and account actions the UI can run, covering login flows, password
 * reset, phone rebinding, account deletion and logout.
 */
package com.belretix.selfmediastats.ui

internal enum class AuthOperation {
    OneClickLogin,
    PhoneLoginCaptcha,
    PhoneLoginCodeRequest,
    PhoneLoginCodeVerify,
    PasswordResetCaptcha,
    PasswordResetCodeRequest,
    PasswordResetCodeVerify,
    PasswordResetComplete,
    LaunchLogin,
    LoginPrompt,
    Logout,
    PhoneRebindRequest,
    PhoneRebindConfirm,
    ChangePassword,
    AccountDeletionCodeRequest,
    AccountDeletionConfirm,
    VerifyAccountPassword,
    RemoteLogout,
}
