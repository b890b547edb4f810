/*
 * Pairs one Deal with a list of its Receipt rows.
 */
package com.belretix.selfmediastats.data

data class ProjectWithReceipts(
    val project: Deal,
    val receipts: List<Receipt>
)
