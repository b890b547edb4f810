/*
 * Immutable state for the account sync screen; the defaults mean idle, with no dialog, no outcome
 * and zero conflicts.
 */
package com.belretix.selfmediastats.ui

data class AccountSyncUiState(
    val isBusy: Boolean = false,
    val dialog: AccountSyncDialog? = null,
    val remoteDealCount: Int? = null,
    val outcome: AccountSyncOutcome? = null,
    val statusMessage: String? = null,
    val conflictCount: Int = 0,
    val restorePrompt: CloudRestorePrompt? = null,
)
