/*
 * Wraps refreshPointsCenter as a no-argument callback, making one view-model call per invoke.
 */
package com.belretix.selfmediastats.ui

private class RefreshPointsCenterAction2(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refreshPointsCenter()
}
