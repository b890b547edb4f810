package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Receipt

// Imported entries replace retained ones with the same id; deleted or trashed imports are left out.
internal fun trackImportBadgeMutation(
    state: SelfMediaUiState,
    importedProjects: List<Deal>,
    replaceExisting: Boolean,
    importedReceipts: List<Receipt>
): SelfMediaUiState {
    val importedProjectIds = importedProjects.mapTo(mutableSetOf()) { it.projectUuid }
    // With replaceExisting, nothing is retained, so the result holds only the live imports.
    val retainedProjects = if (replaceExisting) {
        emptyList()
    } else {
        // Retained copies of imported ids are dropped even when that import is deleted or trashed.
        // For example, retained a and b plus imported trashed a and live c gives b and c.
        state.allDeals.filterNot { it.projectUuid in importedProjectIds }
    }
    val projects = retainedProjects + importedProjects.filter { project ->
        project.deletedAt == null && project.trashedAt == null
    }
    val importedReceiptIds = importedReceipts.mapTo(mutableSetOf()) { it.id }
    val retainedReceipts = if (replaceExisting) {
        emptyList()
    } else {
        state.business.receipts.filterNot { it.id in importedReceiptIds }
    }
    val receipts = retainedReceipts + importedReceipts.filter { receipt ->
        receipt.deletedAt == null
    }
    // projects and allDeals get the same list so they cannot diverge.
    return state.copy(
        business = state.business.copy(
            projects = projects,
            receipts = receipts
        ),
        allDeals = projects
    )
}
