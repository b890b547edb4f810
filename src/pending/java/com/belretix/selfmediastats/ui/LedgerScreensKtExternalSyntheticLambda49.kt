/*
 * Keeps a set of ledger-screen arguments and, when called with a Composer and an Int, forwards all
 * of them unchanged, plus those two values, to recomposeLedgerScreen.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composer
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.domain.LedgerWriteAccess

class LedgerScreensKtExternalSyntheticLambda49(
    private val ledger: Ledger, 
    private val access: LedgerWriteAccess, 
    private val index: Int, 
    private val total: Int, 
    private val limit: Int, 
    private val count: Int, 
    private val size: Int, 
    private val onAction: () -> Unit, 
    private val onSelect: (LedgerId) -> Unit, 
    private val onChange: (LedgerId) -> Unit, 
    private val onResult: (String) -> Unit, 
    private val bits: Int, 
    private val bits2: Int
) : Function2<Composer?, Int?, Unit> {
  override
  /**
   * The argument order must match recomposeLedgerScreen's parameters exactly. p1 and p2 are passed
   * on as received, null included.
   */
  fun invoke(p1: Composer?, p2: Int?) = recomposeLedgerScreen(ledger, access, index, total, limit, count, size, onAction, onSelect, onChange, onResult, bits, bits2, p1, p2)
}
