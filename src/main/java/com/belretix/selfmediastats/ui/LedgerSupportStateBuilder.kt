/*
 * Wraps import issues, creator accounts and deals in a LedgerSupportState. They are passed by
 * position, so their order must match that constructor's parameters.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ImportIssue

internal class LedgerSupportStateBuilder {
    operator fun invoke(
        issues: List<ImportIssue>,
        accounts: List<CreatorAccount>,
        deals: List<Deal>,
    ): LedgerSupportState = LedgerSupportState(issues, accounts, deals)
}
