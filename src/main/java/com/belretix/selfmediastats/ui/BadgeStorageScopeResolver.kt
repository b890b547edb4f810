/*
 * Builds the badge storage scope for a user and the current ledger, or null without one.
 */
package com.belretix.selfmediastats.ui

internal class BadgeStorageScopeResolver {
    operator fun invoke(
        userId: String,
        ledgerState: LedgerSessionState
    ): CreativeBadgeStorageScope? {
        val ledgerId = ledgerState.currentLedgerId ?: return null
        return creativeBadgeStorageScope(userId, ledgerId)
    }
}
