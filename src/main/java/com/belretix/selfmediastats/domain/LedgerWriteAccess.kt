/*
 * Outcomes of LedgerPolicy.writeAccess; SelectionRequired means no valid editable ledger is
 * selected.
 */
package com.belretix.selfmediastats.domain

enum class LedgerWriteAccess {
    Editable,
    ReadOnly,
    SelectionRequired,
}
