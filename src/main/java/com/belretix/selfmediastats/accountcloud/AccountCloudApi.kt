/*
 * Declares the suspend calls for reading and changing the cloud account profile and avatar, paging
 * platform messages, and marking messages read on the server.
 */
package com.belretix.selfmediastats.accountcloud

import org.json.JSONException

interface AccountCloudApi {
    suspend fun accountProfile(): CloudAccountProfile
    /**
     * Each profile change passes the caller's profileVersion and gets back the resulting profile.
     */
    suspend fun updateAccountProfile(nickname: String?, profileVersion: Int): CloudAccountProfile
    suspend fun uploadAccountAvatar(
        bytes: ByteArray,
        mimeType: String,
        profileVersion: Int,
    ): CloudAccountProfile

    suspend fun deleteAccountAvatar(profileVersion: Int): CloudAccountProfile

    /**
     * The annotation declares to Java callers that parsing a page may throw JSONException.
     */
    @Throws(JSONException::class)
    suspend fun platformMessages(
        cursor: String? = null,
        limit: Int = 50,
    ): PlatformMessagesPage

    suspend fun markPlatformMessagesRead(ids: Set<String>): Set<String>
}
