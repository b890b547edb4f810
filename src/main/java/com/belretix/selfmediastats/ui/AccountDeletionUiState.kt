/*
 * Account-deletion form state; defaults are empty strings, no challenge and zero retry seconds.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.SmsCodeChallenge

data class AccountDeletionUiState(
    val userId: String = "",
    val code: String = "",
    val challenge: SmsCodeChallenge? = null,
    val retrySeconds: Int = 0
)
