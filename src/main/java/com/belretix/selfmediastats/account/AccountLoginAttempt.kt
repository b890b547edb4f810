/*
 * Ties a login method to a generation; only this module constructs it.
 */
package com.belretix.selfmediastats.account

class AccountLoginAttempt internal constructor(
    val generation: Long,
    val method: AccountLoginMethod,
)
