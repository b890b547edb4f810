/*
 * Pairs business and support state, each defaulting to a freshly constructed instance.
 */
package com.belretix.selfmediastats.ui

internal data class LedgerScopedState(
    val business: LedgerBusinessState = LedgerBusinessState(),
    val support: LedgerSupportState = LedgerSupportState()
)
