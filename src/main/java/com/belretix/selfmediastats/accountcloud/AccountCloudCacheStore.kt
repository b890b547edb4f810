/*
 * Caches each user's cloud profile, platform messages, points ledger, pending read ids and a
 * profile-migrated flag in one Preferences DataStore, storing lists and the profile as JSON
 * strings. Every key ends in a namespace hashed from the user id, so several accounts share the
 * file without mixing. Reads are Flows mapped from the DataStore data, and snapshot combines three
 * of them into one AccountCloudSnapshot. Writes go through edit, so the read-merge-write steps in
 * saveMessages and markMessageRead run as single transactions. markMessageRead adds ids to a
 * pending set that stays until acknowledgeReadIds removes them.
 */
package com.belretix.selfmediastats.accountcloud

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.belretix.selfmediastats.points.PointsLedgerItem
import com.belretix.selfmediastats.points.PointsLedgerMode
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * The delegate keeps a single DataStore per process for this file name, which DataStore requires.
 */
private val Context.accountCloudCacheDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "account_cloud_cache",
)

/**
 * Nulls are written as JSONObject.NULL so the keys stay present, and the timestamp is written with
 * Instant.toString so parseProfile can read it back with Instant.parse.
 */
private fun CloudAccountProfile.toJson(): JSONObject = JSONObject()
    .put("userId", userId)
    .put("nickname", nickname ?: JSONObject.NULL)
    .put("avatarUrl", avatarUrl ?: JSONObject.NULL)
    .put("profileVersion", profileVersion)
    .put("profileUpdatedAt", profileUpdatedAt.toString())

/**
 * Null text, malformed JSON, a missing userId or an unparseable timestamp all give null, because
 * runCatching absorbs the exception. A missing profileVersion becomes 0 and a missing update time
 * becomes Instant.EPOCH.
 */
private fun parseProfile(text: String?): CloudAccountProfile? = runCatching {
    // runCatching is inline, so this return leaves parseProfile itself with null.
    val json = JSONObject(text ?: return null)
    CloudAccountProfile(
        userId = json.getString("userId"),
        nickname = json.optNullableString("nickname"),
        avatarUrl = json.optNullableString("avatarUrl"),
        profileVersion = json.optInt("profileVersion"),
        profileUpdatedAt = json.optNullableString("profileUpdatedAt")
            ?.let(Instant::parse)
            ?: Instant.EPOCH,
    )
}.getOrNull()

/**
 * Field names here must match those read back by parseMessages.
 */
private fun List<PlatformAnnouncementMessage>.toJsonArray(): JSONArray =
    JSONArray().apply {
        forEach { message ->
            put(
                JSONObject()
                    .put("id", message.id)
                    .put("title", message.title)
                    .put("summary", message.summary)
                    .put("body", message.body)
                    .put("category", message.category)
                    .put("publishedAt", message.publishedAt.toString())
                    .put("isRead", message.isRead)
                    .put("readAt", message.readAt?.toString() ?: JSONObject.NULL),
            )
        }
    }

/**
 * runCatching wraps the whole loop, so one bad item, such as one without an id, empties the entire
 * list rather than skipping that item. Null text parses as "[]" and gives an empty list.
 */
private fun parseMessages(text: String?): List<PlatformAnnouncementMessage> = runCatching {
    val array = JSONArray(text ?: "[]")
    buildList {
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            add(
                PlatformAnnouncementMessage(
                    id = item.getString("id"),
                    title = item.optString("title"),
                    summary = item.optString("summary"),
                    body = item.optString("body"),
                    category = item.optString("category"),
                    publishedAt = item.optNullableString("publishedAt")
                        ?.let(Instant::parse)
                        ?: Instant.EPOCH,
                    isRead = item.optBoolean("isRead"),
                    readAt = item.optNullableString("readAt")?.let(Instant::parse),
                ),
            )
        }
    }
}.getOrDefault(emptyList())

/**
 * The mode is stored as its wireValue and turned back into a mode by
 * PointsLedgerMode.fromWireValue in parsePoints.
 */
private fun List<PointsLedgerItem>.toPointsJsonArray(): JSONArray =
    JSONArray().apply {
        this@toPointsJsonArray.forEach { item ->
            put(
                JSONObject()
                    .put("id", item.id)
                    .put("type", item.type)
                    .put("source", item.source)
                    .put("points", item.points)
                    .put("description", item.description)
                    .put("createdAt", item.createdAt.toString())
                    .put("expiresAt", item.expiresAt?.toString() ?: JSONObject.NULL)
                    .put("mode", item.mode.wireValue)
                    .put("balanceAfter", item.balanceAfter),
            )
        }
    }

/**
 * As with messages, one malformed entry makes the whole ledger read as empty.
 */
private fun parsePoints(text: String?): List<PointsLedgerItem> = runCatching {
    val array = JSONArray(text ?: "[]")
    buildList {
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            add(
                PointsLedgerItem(
                    id = item.getString("id"),
                    type = item.optString("type"),
                    source = item.optString("source"),
                    points = item.optInt("points"),
                    description = item.optString("description"),
                    createdAt = item.optNullableString("createdAt")
                        ?.let(Instant::parse)
                        ?: Instant.EPOCH,
                    expiresAt = item.optNullableString("expiresAt")?.let(Instant::parse),
                    mode = PointsLedgerMode.fromWireValue(item.optString("mode")),
                    balanceAfter = item.optInt("balanceAfter"),
                ),
            )
        }
    }
}.getOrDefault(emptyList())

/**
 * An absent key, a JSON null and a blank string all come back as null, so a profile saved with
 * nickname "" reads back with nickname null.
 */
private fun JSONObject.optNullableString(name: String): String? {
    if (!has(name) || isNull(name)) return null
    return optString(name).takeIf(String::isNotBlank)
}

class AccountCloudCacheStore(private val context: Context) {
    /**
     * combine emits only after each of the three flows has emitted once. All three map the same
     * DataStore data, so any edit to the file re-emits the snapshot.
     */
    fun snapshot(userId: String): Flow<AccountCloudSnapshot> {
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
        // The key uses the hashed namespace, not the raw user id.
        val key = stringPreferencesKey("profile_${accountCacheNamespace(userId)}")
        return context.accountCloudCacheDataStore.data.map { preferences ->
            preferences[key]?.let(::parseProfile)
        }
    }

    /**
     * Takes the current cached value once instead of observing it.
     */
    suspend fun readProfile(userId: String): CloudAccountProfile? = profile(userId).first()

    suspend fun saveProfile(userId: String, profile: CloudAccountProfile) {
        // A profile for another account is silently dropped, so it never lands under this user's
        // key.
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
            // Read state is a union of cache and remote, so a message can only go from unread to
            // read here.
            val localReadIds = current.filter { it.isRead }.mapTo(linkedSetOf()) { it.id }
            val remoteReadIds = remoteMessages.filter { it.isRead }.mapTo(linkedSetOf()) { it.id }
            val mergedReadIds = mergeReadIds(localReadIds, remoteReadIds)
            // Only messages in the remote list are kept, so a message the remote no longer returns
            // is dropped together with its read flag. Example: cache has A read, remote sends A
            // unread and B read, and both are stored as read.
            val merged = remoteMessages.map { message ->
                if (message.id in mergedReadIds) {
                    // Only isRead is forced; readAt stays as the remote sent it.
                    message.copy(isRead = true)
                } else {
                    message
                }
            }
            // The stored list takes the remote order and contents in full.
            preferences[messagesKey] = merged.toJsonArray().toString()
        }
    }

    suspend fun markMessageRead(userId: String, messageId: String) {
        // A blank id is ignored and nothing is written.
        if (messageId.isBlank()) return
        val namespace = accountCacheNamespace(userId)
        val messagesKey = stringPreferencesKey("messages_$namespace")
        val pendingKey = stringSetPreferencesKey("pending_reads_$namespace")
        context.accountCloudCacheDataStore.edit { preferences ->
            val messages = parseMessages(preferences[messagesKey]).map { message ->
                if (message.id == messageId) {
                    // An existing readAt is kept, so marking a message again does not move its
                    // read time.
                    message.copy(isRead = true, readAt = message.readAt ?: Instant.now())
                } else {
                    message
                }
            }
            preferences[messagesKey] = messages.toJsonArray().toString()
            val pending = preferences[pendingKey].orEmpty()
            // The id joins the pending set even if the cached list has no such message, and the
            // set holds it only once.
            preferences[pendingKey] = pending + messageId
        }
    }

    /**
     * A one-shot read of the ids still waiting to be acknowledged.
     */
    suspend fun pendingReadIds(userId: String): Set<String> {
        val key = stringSetPreferencesKey("pending_reads_${accountCacheNamespace(userId)}")
        return context.accountCloudCacheDataStore.data
            .map { preferences -> preferences[key].orEmpty() }
            .first()
    }

    suspend fun acknowledgeReadIds(userId: String, readIds: Set<String>) {
        // An empty set returns early, so no edit is made.
        if (readIds.isEmpty()) return
        val key = stringSetPreferencesKey("pending_reads_${accountCacheNamespace(userId)}")
        context.accountCloudCacheDataStore.edit { preferences ->
            val current = preferences[key].orEmpty()
            // Set difference removes only the given ids; ids that were never pending have no
            // effect.
            preferences[key] = current - readIds
        }
    }

    fun pointsLedger(userId: String): Flow<List<PointsLedgerItem>> {
        val key = stringPreferencesKey("points_${accountCacheNamespace(userId)}")
        return context.accountCloudCacheDataStore.data.map { preferences ->
            parsePoints(preferences[key])
        }
    }

    /**
     * The ledger is replaced as a whole, with no merge against the cached items.
     */
    suspend fun savePointsLedger(userId: String, items: List<PointsLedgerItem>) {
        val key = stringPreferencesKey("points_${accountCacheNamespace(userId)}")
        context.accountCloudCacheDataStore.edit { preferences ->
            preferences[key] = items.toPointsJsonArray().toString()
        }
    }

    /**
     * A user with no flag stored counts as not migrated.
     */
    suspend fun isProfileMigrated(userId: String): Boolean {
        val key = booleanPreferencesKey("profile_migrated_${accountCacheNamespace(userId)}")
        return context.accountCloudCacheDataStore.data.map { it[key] ?: false }.first()
    }

    suspend fun markProfileMigrated(userId: String) {
        val key = booleanPreferencesKey("profile_migrated_${accountCacheNamespace(userId)}")
        context.accountCloudCacheDataStore.edit { it[key] = true }
    }
}
