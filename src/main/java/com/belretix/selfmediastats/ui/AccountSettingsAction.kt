/*
 * Enumerates seven account settings actions, from avatar editing to logout.
 */
package com.belretix.selfmediastats.ui

internal enum class AccountSettingsAction {
    EditAvatar,
    EditNickname,
    RebindPhone,
    ChangePassword,
    DataExport,
    DeleteAccount,
    Logout,
}
