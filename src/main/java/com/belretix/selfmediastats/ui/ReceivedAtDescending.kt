/*
 * Orders receipts newest first by receivedAt, because passing b before a to compareValues reverses
 * the natural order.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

private class ReceivedAtDescending : Comparator<Receipt> {
    override fun compare(a: Receipt, b: Receipt): Int {
        return compareValues(b.receivedAt, a.receivedAt)
    }
}
