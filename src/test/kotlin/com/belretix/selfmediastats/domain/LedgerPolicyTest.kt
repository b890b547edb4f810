/*
 * Checks how the ledger limit decides whether a new ledger may be created and which ledger stays
 * writable.
 */
package com.belretix.selfmediastats.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LedgerPolicyTest {
    @Test
    fun ledgerLimitGatesCreationAndWriting() {
        assertTrue(LedgerPolicy.canCreate(activeLedgerCount = 0, ledgerLimit = 1))
        assertFalse(LedgerPolicy.canCreate(activeLedgerCount = 1, ledgerLimit = 1))
        assertFalse(LedgerPolicy.canCreate(activeLedgerCount = 1, ledgerLimit = 0))
        // Five active ledgers under a limit of nine are still refused, so creation is not a plain
        // count-below-limit check.
        assertFalse(LedgerPolicy.canCreate(activeLedgerCount = 5, ledgerLimit = 9))
        val ids = listOf("a", "b")
        // When there are no more ledger ids than the limit, any ledger is editable even with
        // nothing selected.
        assertEquals(LedgerWriteAccess.Editable, LedgerPolicy.writeAccess(ids, 2, null, "b"))
        // Over the limit only the chosen ledger stays writable.
        assertEquals(LedgerWriteAccess.SelectionRequired, LedgerPolicy.writeAccess(ids, 1, "gone", "a"))
        assertEquals(LedgerWriteAccess.Editable, LedgerPolicy.writeAccess(ids, 1, "a", "a"))
        assertEquals(LedgerWriteAccess.ReadOnly, LedgerPolicy.writeAccess(ids, 1, "a", "b"))
    }
}
