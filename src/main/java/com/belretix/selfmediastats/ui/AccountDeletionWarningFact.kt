/*
 * Holds the title and description text of one account-deletion warning.
 */
package com.belretix.selfmediastats.ui

internal data class AccountDeletionWarningFact(
    val title: String,
    val description: String,
)
