package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.domain.DealFilters
import com.belretix.selfmediastats.domain.ReportingBuilder
import com.belretix.selfmediastats.domain.StatisticsBuilder
import com.belretix.selfmediastats.domain.TodoBuilder
import com.belretix.selfmediastats.domain.applyFilters
import com.belretix.selfmediastats.domain.buildWorkbenchSummary
import com.belretix.selfmediastats.domain.isWorkflowComplete

internal suspend fun baseUiState(
    ledgerState: LedgerScopedState,
    filters: DealFilters,
    home: HomePreferenceState,
    message: String?,
): SelfMediaUiState {
    val business = ledgerState.business
    val support = ledgerState.support
    val activeDeals = business.projects.filterNot { it.isWorkflowComplete() }
    val creatorAccounts = support.creatorAccounts
    val filtered = business.projects.applyFilters(filters)
    val trashDeals = support.trashDeals
    val importIssues = support.importIssues
    val todoItems = business.ledgerId?.let { ledgerId ->
        TodoBuilder.build(
            ledgerId = ledgerId,
            projects = activeDeals,
            receipts = business.receipts,
        )
    }.orEmpty()
    // Stats, reports and workbench use the unfiltered project list, so the filters change only
    // visibleDeals.
    return SelfMediaUiState(
        business = business,
        allDeals = business.projects,
        creatorAccounts = creatorAccounts,
        visibleDeals = filtered,
        trashDeals = trashDeals,
        importIssues = importIssues,
        filters = filters,
        todos = todoItems,
        stats = StatisticsBuilder.build(business.projects),
        reports = ReportingBuilder.build(business.projects),
        workbench = buildWorkbenchSummary(business.projects),
        reminderSettings = home.reminderSettings,
        homeTaskDisplayMode = home.taskDisplayMode,
        message = message,
    )
}
