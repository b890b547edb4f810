/*
 * Saves the given selection as the user's selected editable ledger id in preferences. It suspends,
 * so call it from a coroutine.
 */
package com.belretix.selfmediastats.ui

private class RefreshEntitlementAndPolicyAction(
    private val viewModel: SelfMediaStatsViewModel,
    private val userId: String,
    private val selected: String,
) {
    suspend operator fun invoke() {
        viewModel.preferences.setSelectedEditableLedgerId(userId, selected)
    }
}
