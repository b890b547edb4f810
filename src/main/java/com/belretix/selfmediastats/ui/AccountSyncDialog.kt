package com.belretix.selfmediastats.ui

/**
 * Identifies which account sync dialog is currently shown.
 */
internal enum class AccountSyncDialog {
    Strategy,
    RemoteOnlyConfirm,
    ClearRemoteConfirm,
}
