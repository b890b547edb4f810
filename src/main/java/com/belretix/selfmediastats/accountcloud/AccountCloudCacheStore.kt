package com.belretix.selfmediastats.accountcloud

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.belretix.selfmediastats.points.PointsLedgerItem
import com.belretix.selfmediastats.points.PointsLedgerMode
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

/**
 * The preferences DataStore delegate is declared once at top level; opening two DataStores on the
 * same file name in one process fails.
 */
private val Context.accountCloudCacheDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "account_cloud_cache",
)

private fun CloudAccountProfile.toJson(): JSONObject = JSONObject()
    .put("userId", userId)
    .put("nickname", nickname ?: JSONObject.NULL)
    .put("avatarUrl", avatarUrl ?: JSONObject.NULL)
    .put("profileVersion", profileVersion)
    .put("profileUpdatedAt", profileUpdatedAt.toString())

/**
 * Any failure, including a missing userId or an unparseable timestamp, yields null instead of
 * throwing.
 */
private fun parseProfile(text: String?): CloudAccountProfile? = runCatching {
    // runCatching is inline, so this return exits parseProfile itself with null when nothing is
    // cached.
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
 * One malformed item fails the whole parse, so the cached list comes back empty rather than
 * partial.
 */
private fun parseMessages(text: String?): List<PlatformAnnouncementMessage> = runCatching {
    // Null text parses as an empty array.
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

private fun List<PointsLedgerItem>.toPointsJsonArray(): JSONArray =
    JSONArray().apply {
        // The label makes the ledger list, not the JSONArray being built, the receiver of forEach.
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
 * Missing keys, JSON null and blank text all map to null, so Instant.parse only receives non-blank
 * text.
 */
private fun JSONObject.optNullableString(name: String): String? {
    if (!has(name) || isNull(name)) return null
    return optString(name).takeIf(String::isNotBlank)
}
