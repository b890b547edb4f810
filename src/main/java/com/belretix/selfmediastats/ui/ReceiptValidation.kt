/*
 * Outcomes of `validateReceipt`, which checks the amount before the date.
 */
package com.belretix.selfmediastats.ui

enum class ReceiptValidation {
    Valid,
    InvalidAmount,
    MissingDate,
}
