/*
 * User account details whose toString hides the phone and avatar URL, so printing the object does
 * not expose them.
 */
package com.belretix.selfmediastats.account

data class AccountProfile(
    val userId: String,
    val phone: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
) {
    override fun toString(): String =
        "AccountProfile(userId=$userId, phone=<redacted>, nickname=$nickname, avatarUrl=<redacted>)"
}
