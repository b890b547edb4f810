/*
 * Keeps a resolution only for a matching user, otherwise starts a fresh one.
 */
package com.belretix.selfmediastats.ui

private fun ledgerPolicyResolved(
    userId: String,
    resolution: LedgerPolicyResolution
): LedgerPolicyResolution = if (resolution.userId == userId) resolution else LedgerPolicyResolution(userId)
