/*
 * Makes rollbackDealFromCard a Deal callback, handing it the view model and the UI state holder
 * captured at construction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.State
import com.belretix.selfmediastats.data.Deal

private class RollbackDealReference(
    private val viewModel: SelfMediaStatsViewModel,
    private val uiState: State<SelfMediaUiState>,
) : (Deal) -> Unit {
    override fun invoke(deal: Deal) {
        rollbackDealFromCard(viewModel, uiState, deal)
    }
}
