/*
 * Groups five text values that describe one ledger template.
 */
package com.belretix.selfmediastats.ui

data class LedgerTemplateComparison(
    val fit: String,
    val fields: String,
    val cost: String,
    val accounts: String,
    val namePlaceholder: String,
)
