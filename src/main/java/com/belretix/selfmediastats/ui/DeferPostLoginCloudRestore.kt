/*
 * Postpones the post-login cloud restore by dismissing its prompt through
 * dismissCloudRestorePrompt.
 */
package com.belretix.selfmediastats.ui

internal fun deferPostLoginCloudRestore(state: AccountSyncUiState): AccountSyncUiState = dismissCloudRestorePrompt(state)
