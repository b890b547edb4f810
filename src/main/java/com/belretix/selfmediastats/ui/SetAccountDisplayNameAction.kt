/*
 * Adapts setAccountDisplayName into a (String) -> Unit callback and forwards the name unchanged.
 */
package com.belretix.selfmediastats.ui

private class SetAccountDisplayNameAction(
    private val viewModel: SelfMediaStatsViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.setAccountDisplayName(name)
    }
}
