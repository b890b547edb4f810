/*
 * Declares suspend calls that fetch pages of announcements and mark announcements read, each tied
 * to a caller-supplied session lease.
 */
package com.belretix.selfmediastats.accountcloud

import com.belretix.selfmediastats.account.SessionLease

import org.json.JSONException

interface SessionBoundAccountCloudApi {
    /**
     * Cursor defaults to null and limit to 50, and the call is declared to throw JSONException.
     */
    @Throws(JSONException::class)
    suspend fun platformMessagesForLease(
        expectedLease: SessionLease,
        cursor: String? = null,
        limit: Int = 50,
    ): PlatformMessagesPage

    suspend fun markPlatformMessagesReadForLease(
        expectedLease: SessionLease,
        ids: Set<String>,
    ): Set<String>
}
