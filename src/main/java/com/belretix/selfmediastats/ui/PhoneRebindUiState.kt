/*
 * Immutable phone-rebind form state whose fields all default to empty, zero or null, so
 * PhoneRebindUiState() needs no arguments.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.SmsCodeChallenge

data class PhoneRebindUiState(
    val userId: String = "",
    val currentPassword: String = "",
    val newPhone: String = "",
    val code: String = "",
    val challenge: SmsCodeChallenge? = null,
    val retrySeconds: Int = 0,
)
