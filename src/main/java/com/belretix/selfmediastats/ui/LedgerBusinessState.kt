/*
 * Gathers a ledger's id, projects, receipts and categories; every field defaults to null or empty.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Receipt

data class LedgerBusinessState(
    val ledgerId: String? = null,
    val projects: List<Deal> = emptyList(),
    val receipts: List<Receipt> = emptyList(),
    val categories: List<CategoryOption> = emptyList()
)
