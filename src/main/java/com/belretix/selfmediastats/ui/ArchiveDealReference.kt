/*
 * Wraps archiveUnifiedProject as a Deal callback, bound to the view model captured at
 * construction.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

private class ArchiveDealReference(
    private val viewModel: SelfMediaStatsViewModel,
) : (Deal) -> Unit {
    override fun invoke(deal: Deal) {
        archiveUnifiedProject(viewModel, deal)
    }
}
