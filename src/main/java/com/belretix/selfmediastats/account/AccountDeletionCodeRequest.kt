/*
 * Holds the single request identifier for an account-deletion code request.
 */
package com.belretix.selfmediastats.account

data class AccountDeletionCodeRequest(val requestId: String)
