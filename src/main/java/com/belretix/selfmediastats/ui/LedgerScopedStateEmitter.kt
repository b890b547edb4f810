/*
 * Builds one ledger's combined state from repository streams and re-emits whenever any source
 * changes, while a null ledger id yields a single empty LedgerScopedState.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<LedgerScopedState>.emitLedgerScopedState(
    viewModel: SelfMediaStatsViewModel,
    ledgerId: String?
) {
    val flow = if (ledgerId == null) {
        flowOf(LedgerScopedState())
    } else {
        // The two category lists are concatenated, with the first call's list ahead of the
        // second's.
        val categories = combine(
            viewModel.projectRepository.categories(ledgerId, 1, true),
            viewModel.projectRepository.categories(ledgerId, 2, true),
        ) { levelOne, levelTwo -> levelOne + levelTwo }
        // Business state comes from projects, receipts and categories, and support state from
        // import issues, creator accounts and trash; combine emits nothing until every source has
        // emitted at least once.
        combine(
            combine(
                viewModel.projectRepository.observeProjects(ledgerId),
                viewModel.projectRepository.receiptsForLedger(ledgerId),
                categories
            ) { projects, receipts, categoryState ->
                LedgerBusinessStateBuilder(ledgerId)(projects, receipts, categoryState)
            },
            combine(
                viewModel.projectRepository.importIssues(ledgerId),
                viewModel.projectRepository.creatorAccounts(ledgerId),
                viewModel.projectRepository.trash(ledgerId),
                LedgerSupportStateBuilder()::invoke
            ),
            ::LedgerScopedState
        )
    }
    emitAll(flow)
}
