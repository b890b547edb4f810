/*
 * Builds the UI state for the current ledger. It checks that the loaded business data belongs to
 * the ledger the session points at. When it does, statistics and reports are recomputed from that
 * data. When there is no current ledger, only the session is swapped in.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.ReportingBuilder
import com.belretix.selfmediastats.domain.StatisticsBuilder

internal fun baseLedgerUiState(
    state: SelfMediaUiState,
    ledgerState: LedgerSessionState,
): SelfMediaUiState {
    // Loaded business data belongs to another ledger: fall back to an empty state that keeps the preferences.
    if (!ledgerPresentationIsReady(ledgerState.currentLedgerId, state.business.ledgerId)) {
        return SelfMediaUiState(
            ledgerSession = ledgerState.copy(isLoading = true),
            reminderSettings = state.reminderSettings,
            homeTaskDisplayMode = state.homeTaskDisplayMode,
            message = state.message,
        )
    }
    // Without a current ledger, the earlier stats and reports stay in place, and only the session
    // is replaced.
    val ledger = ledgerState.currentLedger
        ?: return state.copy(
            ledgerSession = ledgerState,
        )
    // The template is parsed once and shared by both builders, so statistics and reports always
    // agree on it.
    val template = LedgerTemplate.fromStorage(ledger.template)
    val reporting = ReportingBuilder.build(
        ledgerId = ledger.id,
        deals = state.business.projects,
        receipts = state.business.receipts,
        template = template,
        categories = state.business.categories,
    )
    return state.copy(
        ledgerSession = ledgerState,
        stats = StatisticsBuilder.build(
            ledgerId = ledger.id,
            deals = state.business.projects,
            receipts = state.business.receipts,
            template = template,
            categories = state.business.categories,
        ),
        reports = reporting,
    )
}
