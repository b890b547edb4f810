/*
 * Keeps a per-user cache of the cloud account profile, platform messages and points ledger in step
 * with the server, and exposes the cached state as a Flow. After each server call, the code checks
 * that the stored session still belongs to the same user. For messages, it also checks the same
 * account generation. If either check fails, check throws IllegalStateException and the fetched
 * result is not cached. Profile edits send the cached profile version, or the server's version if
 * nothing is cached. Paged fetches follow cursors up to MAX_PAGES and drop repeated ids before
 * saving.
 */
package com.belretix.selfmediastats.accountcloud

import android.net.Uri
import com.belretix.selfmediastats.account.SessionLease
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.points.PointsApi
import com.belretix.selfmediastats.points.PointsLedgerItem
import kotlinx.coroutines.flow.Flow

class AccountCloudRepository(
    private val cache: AccountCloudCacheStore,
    private val api: AccountCloudApi,
    private val pointsApi: PointsApi,
    private val sessionStore: SessionStore,
    private val avatarImporter: AvatarImageImporter,
) {
    fun snapshot(userId: String): Flow<AccountCloudSnapshot> = cache.snapshot(userId)

    suspend fun refreshProfile(
        userId: String,
        legacyNickname: String,
        legacyAvatarUri: String,
    ): CloudAccountProfile {
        // The profile is fetched before the decision because its hasUserValue is one of the
        // decision's inputs.
        var profile = api.accountProfile()
        requireActiveUser(userId)
        val migrated = cache.isProfileMigrated(userId)
        when (
            decideInitialProfileMigration(
                cloudHasValue = profile.hasUserValue,
                localHasValue = legacyNickname.isNotBlank() || legacyAvatarUri.isNotBlank(),
                alreadyMigrated = migrated,
            )
        ) {
            // Nickname and avatar are uploaded in that order. Each upload sends the profileVersion
            // returned by the step before it, so when both are set, the avatar upload uses the
            // version produced by the nickname update.
            InitialProfileMigrationDecision.UploadLocal -> {
                if (legacyNickname.isNotBlank()) {
                    profile = api.updateAccountProfile(legacyNickname, profile.profileVersion)
                    requireActiveUser(userId)
                }
                if (legacyAvatarUri.isNotBlank()) {
                    val avatar = avatarImporter.import(Uri.parse(legacyAvatarUri))
                    profile = api.uploadAccountAvatar(avatar.bytes, avatar.mimeType, profile.profileVersion)
                    requireActiveUser(userId)
                }
                // The flag is set only after the uploads succeed. If an upload throws, a later
                // refresh reaches the decision with alreadyMigrated still false.
                cache.markProfileMigrated(userId)
                requireActiveUser(userId)
            }
            InitialProfileMigrationDecision.KeepEmpty -> {
                cache.markProfileMigrated(userId)
                requireActiveUser(userId)
            }
            InitialProfileMigrationDecision.UseCloud -> {
                // The flag is written only when it is not already set.
                if (!migrated) cache.markProfileMigrated(userId)
                requireActiveUser(userId)
            }
        }
        // Whichever branch ran, the last profile returned by the server is the one cached and
        // returned.
        cache.saveProfile(userId, profile)
        return profile
    }

    suspend fun saveNickname(userId: String, nickname: String): CloudAccountProfile {
        // The cached profile is preferred so no fetch is needed. Its profileVersion goes with the
        // update, and the nickname is trimmed first.
        val current = cache.readProfile(userId) ?: api.accountProfile()
        requireActiveUser(userId)
        // The cache is written only after confirming that the session still belongs to userId.
        return api.updateAccountProfile(nickname.trim(), current.profileVersion).also {
            requireActiveUser(userId)
            cache.saveProfile(userId, it)
        }
    }

    suspend fun uploadAvatar(userId: String, uri: Uri): CloudAccountProfile {
        val imported = avatarImporter.import(uri)
        // Importing yields the bytes and MIME type that the overload below uploads.
        return uploadAvatar(userId, imported)
    }

    suspend fun uploadAvatar(userId: String, avatar: ImportedAvatar): CloudAccountProfile {
        val current = cache.readProfile(userId) ?: api.accountProfile()
        requireActiveUser(userId)
        return api.uploadAccountAvatar(avatar.bytes, avatar.mimeType, current.profileVersion).also {
            requireActiveUser(userId)
            cache.saveProfile(userId, it)
        }
    }

    suspend fun deleteAvatar(userId: String): CloudAccountProfile {
        val current = cache.readProfile(userId) ?: api.accountProfile()
        requireActiveUser(userId)
        return api.deleteAccountAvatar(current.profileVersion).also {
            requireActiveUser(userId)
            cache.saveProfile(userId, it)
        }
    }

    suspend fun refreshMessages(userId: String) {
        // The scope is captured once. Later checks compare against its userId and
        // accountGeneration, so a new login of the same user under another generation also fails
        // them.
        val requestScope = requireActiveRequestScope(userId)
        val items = mutableListOf<PlatformAnnouncementMessage>()
        var cursor: String? = null
        var pageCount = 0
        // At least one page is fetched. The loop stops when nextCursor is null or after 50 pages
        // of up to 100 items, so at most 5000 items are collected.
        do {
            val page = platformMessagesForScope(requestScope, cursor, 100)
            requireActiveRequestScope(requestScope)
            items += page.items
            cursor = page.nextCursor
            pageCount += 1
        } while (cursor != null && pageCount < MAX_PAGES)
        requireActiveRequestScope(requestScope)
        // distinctBy keeps the first item seen for each id.
        cache.saveMessages(userId, items.distinctBy { it.id })
        requireActiveRequestScope(requestScope)
        // Only the ids returned by the server are passed to acknowledgeReadIds, not all the ids
        // that were sent.
        val unreadIds = cache.pendingReadIds(userId)
        if (unreadIds.isNotEmpty()) {
            requireActiveRequestScope(requestScope)
            val acknowledged = markPlatformMessagesReadForScope(requestScope, unreadIds)
            requireActiveRequestScope(requestScope)
            cache.acknowledgeReadIds(userId, acknowledged)
        }
    }

    suspend fun markMessageRead(userId: String, messageId: String) {
        val requestScope = requireActiveRequestScope(userId)
        // The local mark is written before the server call, so it stays in place if that call
        // throws.
        cache.markMessageRead(userId, messageId)
        requireActiveRequestScope(requestScope)
        val acknowledged = markPlatformMessagesReadForScope(requestScope, setOf(messageId))
        requireActiveRequestScope(requestScope)
        cache.acknowledgeReadIds(userId, acknowledged)
    }

    private suspend fun platformMessagesForScope(
        requestScope: AccountCloudRequestScope,
        cursor: String?,
        limit: Int,
    ): PlatformMessagesPage {
        val lease = currentLease(requestScope)
        // A session-bound API receives the lease itself. Any other API gets one more scope check
        // just before the plain call.
        return if (api is SessionBoundAccountCloudApi) {
            api.platformMessagesForLease(lease, cursor = cursor, limit = limit)
        } else {
            requireActiveRequestScope(requestScope)
            api.platformMessages(cursor = cursor, limit = limit)
        }
    }

    private suspend fun markPlatformMessagesReadForScope(
        requestScope: AccountCloudRequestScope,
        ids: Set<String>,
    ): Set<String> {
        val lease = currentLease(requestScope)
        return if (api is SessionBoundAccountCloudApi) {
            api.markPlatformMessagesReadForLease(lease, ids)
        } else {
            requireActiveRequestScope(requestScope)
            api.markPlatformMessagesRead(ids)
        }
    }

    suspend fun refreshPointsLedger(userId: String) {
        // Same paging as messages, but each page is checked only against userId, not an account
        // generation.
        val items = mutableListOf<PointsLedgerItem>()
        var cursor: String? = null
        var pageCount = 0
        do {
            val page = pointsApi.pointsLedger(cursor, limit = 100)
            requireActiveUser(userId)
            items += page.items
            cursor = page.nextCursor
            pageCount += 1
        } while (cursor != null && pageCount < MAX_PAGES)
        cache.savePointsLedger(userId, items.distinctBy { it.id })
    }

    private suspend fun requireActiveUser(userId: String) {
        // Passes the stored session's user id, which is null when no session is stored.
        check(acceptSessionResult(userId, sessionStore.readSession()?.userId)) {
            "账号会话已切换，已忽略旧同步结果"
        }
    }

    // Binds the request to the current session lease so results of a switched account are discarded.
    private suspend fun requireActiveRequestScope(userId: String): AccountCloudRequestScope {
        val lease = sessionStore.readSessionLease()
        val binding = lease?.let { sessionStore.revocationFence.currentBindingFor(it.session) }
        // Passes only if the fence has a binding for this lease, that binding holds the same
        // lease, and it belongs to userId.
        check(binding != null && binding.lease == lease && binding.userId == userId) {
            "账号会话已切换，已忽略旧同步结果"
        }
        return AccountCloudRequestScope(binding.userId, binding.accountGeneration)
    }

    /**
     * Two checks: first that the fence still considers this user and generation current, then that
     * the stored lease belongs to the same user.
     */
    private suspend fun currentLease(requestScope: AccountCloudRequestScope): SessionLease {
        check(
            sessionStore.revocationFence.isCurrent(
                userId = requestScope.userId,
                expectedAccountGeneration = requestScope.accountGeneration,
            ),
        ) {
            "账号会话已切换，已忽略旧同步结果"
        }
        val lease = sessionStore.readSessionLease()
        check(lease?.session?.userId == requestScope.userId) {
            "账号会话已切换，已忽略旧同步结果"
        }
        return lease
    }

    /**
     * The returned lease is discarded; this overload serves only as a check that throws.
     */
    private suspend fun requireActiveRequestScope(requestScope: AccountCloudRequestScope) {
        currentLease(requestScope)
    }

    companion object {
        /**
         * Caps every paged fetch in this class.
         */
        private const val MAX_PAGES = 50
    }
}
