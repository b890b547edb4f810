/*
 * Pairs a deletion challenge identifier with the code that confirms it.
 */
package com.belretix.selfmediastats.account

data class AccountDeletionConfirmation(
    val challengeId: String,
    val code: String,
)
