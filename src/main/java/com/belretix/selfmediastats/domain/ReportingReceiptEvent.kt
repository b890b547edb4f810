/*
 * Pairs a receipt with its deal as one reporting event.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Receipt

data class ReportingReceiptEvent(
    val receipt: Receipt,
    val project: Deal,
)
