/*
 * Cloud profile record whose version and update time default to zero and the epoch when they are
 * not supplied.
 */
package com.belretix.selfmediastats.accountcloud

import java.time.Instant

data class CloudAccountProfile(
    val userId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val profileVersion: Int = 0,
    val profileUpdatedAt: Instant = Instant.EPOCH,
) {
    /**
     * True if either the nickname or the avatar URL holds non-blank text.
     */
    val hasUserValue: Boolean
        get() = !nickname.isNullOrBlank() || !avatarUrl.isNullOrBlank()
}
