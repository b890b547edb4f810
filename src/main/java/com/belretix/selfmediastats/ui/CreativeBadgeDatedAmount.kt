/*
 * Pairs one amount with its date, as used for income receipts in badge progress.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate

data class CreativeBadgeDatedAmount(
    val date: LocalDate,
    val amount: Double,
)
