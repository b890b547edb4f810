/*
 * Pairs a ledger's business state and support state into one LedgerScopedState, without changing
 * either.
 */
package com.belretix.selfmediastats.ui

internal class LedgerScopedStateCombiner {
    operator fun invoke(
        business: LedgerBusinessState,
        support: LedgerSupportState,
    ): LedgerScopedState = LedgerScopedState(business = business, support = support)
}
