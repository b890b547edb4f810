package com.belretix.selfmediastats.ui

/**
 * Exposes dismissAccountSyncDialog as a function value that transforms account sync state.
 */
internal val dismissAccountSyncDialogs: (AccountSyncUiState) -> AccountSyncUiState = ::dismissAccountSyncDialog
