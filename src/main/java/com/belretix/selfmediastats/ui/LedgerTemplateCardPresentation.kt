/*
 * Holds the four text lines that a ledger template card displays.
 */
package com.belretix.selfmediastats.ui

data class LedgerTemplateCardPresentation(
    val eyebrow: String,
    val title: String,
    val supportingText: String,
    val feature: String,
)
