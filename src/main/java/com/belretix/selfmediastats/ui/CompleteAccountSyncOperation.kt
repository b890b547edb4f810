/*
 * Ends an account sync operation by handing the state to finishAccountSyncOperation.
 */
package com.belretix.selfmediastats.ui

internal fun completeAccountSyncOperation(state: AccountSyncUiState): AccountSyncUiState = finishAccountSyncOperation(state)
