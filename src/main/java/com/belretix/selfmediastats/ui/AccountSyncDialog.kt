/*
 * Enumerates three dialogs: sync strategy and two confirmation steps.
 */
package com.belretix.selfmediastats.ui

enum class AccountSyncDialog {
    Strategy,
    RemoteOnlyConfirm,
    ClearRemoteConfirm,
}
