package com.belretix.selfmediastats.accountcloud

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.belretix.selfmediastats.points.PointsLedgerItem
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class AccountCloudCacheStore(private val context: Context) {
    fun snapshot(userId: String): Flow<AccountCloudSnapshot> {
        // combine emits only after all three flows have produced a value, then re-emits whenever
        // any of them changes.
        return combine(
            profile(userId),
            messages(userId),
            pointsLedger(userId),
        ) { profile, messages, points ->
            AccountCloudSnapshot(
                userId = userId,
                profile = profile,
                messages = messages,
                pointsLedger = points,
            )
        }
    }

    fun profile(userId: String): Flow<CloudAccountProfile?> {
        val key = stringPreferencesKey("profile_${accountCacheNamespace(userId)}")
        return context.accountCloudCacheDataStore.data.map { preferences ->
            preferences[key]?.let(::parseProfile)
        }
    }

    suspend fun readProfile(userId: String): CloudAccountProfile? = profile(userId).first()

    /**
     * A profile whose own userId differs from the requested one is silently dropped, so one
     * account's cache never holds another account's profile.
     */
    suspend fun saveProfile(userId: String, profile: CloudAccountProfile) {
        if (profile.userId != userId) return
        val key = stringPreferencesKey("profile_${accountCacheNamespace(userId)}")
        context.accountCloudCacheDataStore.edit { preferences ->
            preferences[key] = profile.toJson().toString()
        }
    }

    fun messages(userId: String): Flow<List<PlatformAnnouncementMessage>> {
        val key = stringPreferencesKey("messages_${accountCacheNamespace(userId)}")
        return context.accountCloudCacheDataStore.data.map { preferences ->
            parseMessages(preferences[key])
        }
    }

    suspend fun saveMessages(userId: String, remoteMessages: List<PlatformAnnouncementMessage>) {
        val messagesKey = stringPreferencesKey("messages_${accountCacheNamespace(userId)}")
        context.accountCloudCacheDataStore.edit { preferences ->
            // Messages already read locally stay read when the remote list replaces the cache.
            val current = parseMessages(preferences[messagesKey])
            val localReadIds = current.filter { it.isRead }.mapTo(linkedSetOf()) { it.id }
            val remoteReadIds = remoteMessages.filter { it.isRead }.mapTo(linkedSetOf()) { it.id }
            val mergedReadIds = mergeReadIds(localReadIds, remoteReadIds)
            // The stored list is replaced by the remote list in remote order, so messages cached
            // locally but missing remotely are removed; only read flags carry over.
            val merged = remoteMessages.map { message ->
                if (message.id in mergedReadIds) {
                    message.copy(isRead = true)
                } else {
                    message
                }
            }
            preferences[messagesKey] = merged.toJsonArray().toString()
        }
    }

    suspend fun markMessageRead(userId: String, messageId: String) {
        if (messageId.isBlank()) return
        val namespace = accountCacheNamespace(userId)
        val messagesKey = stringPreferencesKey("messages_$namespace")
        val pendingKey = stringSetPreferencesKey("pending_reads_$namespace")
        // Updating the message and queueing its id happen in one edit, so the read flag and the
        // pending sync entry are written together or not at all.
        context.accountCloudCacheDataStore.edit { preferences ->
            val messages = parseMessages(preferences[messagesKey]).map { message ->
                if (message.id == messageId) {
                    // An existing readAt is kept, so reading a message twice keeps the first read
                    // time.
                    message.copy(isRead = true, readAt = message.readAt ?: Instant.now())
                } else {
                    message
                }
            }
            preferences[messagesKey] = messages.toJsonArray().toString()
            val pending = preferences[pendingKey].orEmpty()
            // The id is queued even when no cached message matches it, and a set keeps repeated
            // reads from queuing it twice.
            preferences[pendingKey] = pending + messageId
        }
    }

    suspend fun pendingReadIds(userId: String): Set<String> {
        val key = stringSetPreferencesKey("pending_reads_${accountCacheNamespace(userId)}")
        return context.accountCloudCacheDataStore.data
            .map { preferences -> preferences[key].orEmpty() }
            .first()
    }

    suspend fun acknowledgeReadIds(userId: String, readIds: Set<String>) {
        if (readIds.isEmpty()) return
        val key = stringSetPreferencesKey("pending_reads_${accountCacheNamespace(userId)}")
        context.accountCloudCacheDataStore.edit { preferences ->
            val current = preferences[key].orEmpty()
            // Only the acknowledged ids are removed, so reads queued after pendingReadIds was
            // taken stay pending for the next sync.
            preferences[key] = current - readIds
        }
    }

    fun pointsLedger(userId: String): Flow<List<PointsLedgerItem>> {
        val key = stringPreferencesKey("points_${accountCacheNamespace(userId)}")
        return context.accountCloudCacheDataStore.data.map { preferences ->
            parsePoints(preferences[key])
        }
    }

    suspend fun savePointsLedger(userId: String, items: List<PointsLedgerItem>) {
        val key = stringPreferencesKey("points_${accountCacheNamespace(userId)}")
        context.accountCloudCacheDataStore.edit { preferences ->
            preferences[key] = items.toPointsJsonArray().toString()
        }
    }

    suspend fun isProfileMigrated(userId: String): Boolean {
        val key = booleanPreferencesKey("profile_migrated_${accountCacheNamespace(userId)}")
        // An account that has never been marked reads as not migrated.
        return context.accountCloudCacheDataStore.data.map { it[key] ?: false }.first()
    }

    suspend fun markProfileMigrated(userId: String) {
        val key = booleanPreferencesKey("profile_migrated_${accountCacheNamespace(userId)}")
        context.accountCloudCacheDataStore.edit { it[key] = true }
    }
}
