/*
 * Data for a cloud restore prompt: ledger name, deal count and update instant.
 */
package com.belretix.selfmediastats.ui

import java.time.Instant

data class CloudRestorePrompt(
    val ledgerName:String,
    val dealCount:Int,
    val updatedAt:Instant,
)
