/*
 * Login methods a user can pick when starting a login attempt.
 */
package com.belretix.selfmediastats.account

enum class AccountLoginMethod {
    OneClick,
    PhoneSms,
    Password,
}
