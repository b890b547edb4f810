/*
 * Wraps the view model's badge-acquisition acknowledgement as a no-argument callable object.
 */
package com.belretix.selfmediastats.ui

internal class AcknowledgeBadgeAcquisitionAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.acknowledgeBadgeAcquisition()
    }
}
