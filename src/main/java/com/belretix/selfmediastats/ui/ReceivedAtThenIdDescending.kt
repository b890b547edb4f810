/*
 * Adds a tiebreak to a given receipt comparator: when it returns 0, the receipt with the higher id
 * comes first.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

private class ReceivedAtThenIdDescending(
    private val thenByDescending: Comparator<Receipt>,
) : Comparator<Receipt> {
    override fun compare(a: Receipt, b: Receipt): Int {
        val result = thenByDescending.compare(a, b)
        return if (result == 0) compareValues(b.id, a.id) else result
    }
}
