/*
 * Keeps only ledgers whose ownerUserId equals activeUserId by plain equality, so a null
 * activeUserId matches no non-null owner.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Ledger

fun visibleLedgersForAccount(ledgers: List<Ledger>, activeUserId: String?): List<Ledger> =
    ledgers.filter { it.ownerUserId == activeUserId }
