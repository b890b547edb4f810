/*
 * Groups the import issues, creator accounts and trashed deals kept beside a ledger, each empty by
 * default.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ImportIssue

internal data class LedgerSupportState(
    val importIssues: List<ImportIssue> = emptyList(),
    val creatorAccounts: List<CreatorAccount> = emptyList(),
    val trashDeals: List<Deal> = emptyList(),
)
