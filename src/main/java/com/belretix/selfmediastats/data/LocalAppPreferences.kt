/*
 * Stores the app's local settings and counters in a Preferences DataStore: reminder switches and
 * times, account name and avatar, ledger choices, points balance and claimed tasks, check-in
 * state, badge earned dates, broadcast read ids, display and privacy choices, and per-user flags.
 * Reads are Flows mapped from store.dataStore.data, and each one supplies a default when its key
 * is missing. Writes are suspend functions that each run a single edit transaction. Where a write
 * must not count twice, as with task claims and check-ins, the check and the update share that one
 * edit. Collections are stored either as comma-joined strings or as '|'-separated badge entries,
 * and the top-level helpers parse and merge the badge entries, dropping any entry that does not
 * parse.
 */
package com.belretix.selfmediastats.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.belretix.selfmediastats.points.LocalPointsRules
import com.belretix.selfmediastats.points.PointsTaskFrequency
import com.belretix.selfmediastats.reminder.ReminderSettings
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Both public constructors wrap a DataStore in AppPreferencesStore. The Context one uses the
 * process-wide "app_preferences" store from the delegate at the bottom of this file, so every
 * instance built from a Context shares one file.
 */
class LocalAppPreferences private constructor(private val store: AppPreferencesStore) {
    constructor(context: Context) : this(AppPreferencesStore(context.dataStore))
    constructor(dataStore: DataStore<Preferences>) : this(AppPreferencesStore(dataStore))

    companion object {

        // Per-user keys keep only letters, digits, '-' and '_' from the user id.
        private fun syncDataChoiceKey(userId: String) =
            stringPreferencesKey("sync_data_choice_${userId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank { "unknown" }}")

        // Uses the same sanitizing as syncDataChoiceKey: for example "ab.c-1" becomes
        // "selected_editable_ledger_abc-1", and an id with no kept characters maps to the
        // "unknown" suffix.
        private fun selectedEditableLedgerKey(userId: String) =
            stringPreferencesKey("selected_editable_ledger_${userId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank { "unknown" }}")

        // Nothing in this class writes this key. It is read only by
        // migrateReminderPreferencesIfNeeded, as the source value for DEADLINE_REMINDER_ENABLED.
        internal val REMINDER_ENABLED = booleanPreferencesKey("reminder_enabled")
        internal val DEADLINE_REMINDER_ENABLED = booleanPreferencesKey("deadline_reminder_enabled")
        internal val DEADLINE_REMINDER_LEAD_DAYS = intPreferencesKey("deadline_reminder_lead_days")
        internal val DEADLINE_REMINDER_HOUR = intPreferencesKey("deadline_reminder_hour")
        internal val DEADLINE_REMINDER_MINUTE = intPreferencesKey("deadline_reminder_minute")
        internal val CHECK_IN_REMINDER_ENABLED = booleanPreferencesKey("check_in_reminder_enabled")
        internal val CHECK_IN_REMINDER_HOUR = intPreferencesKey("check_in_reminder_hour")
        internal val CHECK_IN_REMINDER_MINUTE = intPreferencesKey("check_in_reminder_minute")
        internal val SYNC_FAILURE_REMINDER_ENABLED = booleanPreferencesKey("sync_failure_reminder_enabled")
        // Holds epoch milliseconds written by setLastSyncFailureNotificationAt.
        internal val LAST_SYNC_FAILURE_NOTIFICATION_AT =
            longPreferencesKey("last_sync_failure_notification_at")
        internal val ACCOUNT_DISPLAY_NAME = stringPreferencesKey("account_display_name")
        internal val ACCOUNT_AVATAR_URI = stringPreferencesKey("account_avatar_uri")
        internal val POINTS_LAST_CHECK_IN_DATE =
            stringPreferencesKey("points_last_check_in_date")
        internal val POINTS_CHECK_IN_COUNT = intPreferencesKey("points_check_in_count")
        internal val CREATIVE_BADGE_EARNED_DATES =
            stringSetPreferencesKey("creative_badge_earned_dates")
        internal val LOCAL_POINTS_BALANCE = intPreferencesKey("local_points_balance")
        // Stored as one comma-joined string rather than a string set; readers split it on ',' and
        // drop blank pieces.
        internal val LOCAL_POINTS_CLAIMED_TASK_KEYS =
            stringPreferencesKey("local_points_claimed_task_keys")
        internal val PLATFORM_BROADCAST_READ_IDS =
            stringPreferencesKey("platform_broadcast_read_ids")
        internal val REPORT_AMOUNT_PREFERENCE = stringPreferencesKey("report_amount_preference")
        // Read only as a fallback when REPORT_AMOUNT_PREFERENCE is absent.
        // setReportAmountPreference writes the newer key and leaves this one untouched.
        internal val LEGACY_HOME_AMOUNT_PREFERENCE = stringPreferencesKey("home_amount_preference")
        internal val HOME_TASK_DISPLAY_MODE = stringPreferencesKey("home_task_display_mode")
        internal val CURRENT_LEDGER_ID = stringPreferencesKey("current_ledger_id")
        internal val PRIVACY_MODE_ENABLED = booleanPreferencesKey("privacy_mode_enabled")
        internal val HIDDEN_PRIVACY_AMOUNT_KEYS = stringSetPreferencesKey("hidden_privacy_amount_keys")
        internal fun newUserProDeferredDateKey(userId: String) =
            stringPreferencesKey("new_user_pro_deferred_date_${userId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank { "unknown" }}")
    }

    // Read through ReminderSettingsCollector, which also carries the last sync-failure
    // notification time.
    val reminderSettings: Flow<ReminderSettings> = ReminderSettingsFlow(store.dataStore.data)

    val reminderEnabled: Flow<Boolean> = DeadlineEnabledFlow(reminderSettings)

    /**
     * Emits null while no id is stored, which is also the state that setCurrentLedgerId(null)
     * restores.
     */
    fun currentLedgerId(): Flow<String?> = store.dataStore.data.map { it[CURRENT_LEDGER_ID] }

    fun selectedEditableLedgerId(userId: String): Flow<String?> {
        val key = selectedEditableLedgerKey(userId)
        return store.dataStore.data.map { it[key] }
    }

    val accountDisplayName: Flow<String> =
        store.dataStore.data.map { it[ACCOUNT_DISPLAY_NAME].orEmpty() }

    val accountAvatarUri: Flow<String> =
        store.dataStore.data.map { it[ACCOUNT_AVATAR_URI].orEmpty() }

    val pointsLastCheckInDate: Flow<String> =
        store.dataStore.data.map { it[POINTS_LAST_CHECK_IN_DATE].orEmpty() }

    /**
     * A count that was never stored reads as 0.
     */
    val pointsCheckInCount: Flow<Int> = store.dataStore.data.map { it[POINTS_CHECK_IN_COUNT] ?: 0 }

    // Entries are stored as "scope|badge|date"; legacy entries have no scope part.
    fun badgeEarnedDates(scopeKey: String, includeLegacyEntries: Boolean): Flow<Map<String, LocalDate>> =
        store.dataStore.data.map { preferences ->
            preferences[CREATIVE_BADGE_EARNED_DATES].orEmpty().mapNotNull { entry ->
                val parts = entry.split('|')
                // A three-part entry must match scopeKey exactly. Two-part legacy entries count
                // only when includeLegacyEntries is true. Entries of any other shape are skipped.
                val badgeAndDate = when {
                    parts.size == 3 && parts[0] == scopeKey -> parts[1] to parts[2]
                    parts.size == 2 && includeLegacyEntries -> parts[0] to parts[1]
                    else -> null
                }
                // An unparsable date drops the entry. If a badge id appears twice, toMap keeps
                // whichever entry comes later in the stored set's iteration order.
                badgeAndDate?.let { (badgeId, date) ->
                    runCatching { LocalDate.parse(date) }.getOrNull()?.let { badgeId to it }
                }
            }.toMap()
        }

    val localPointsBalance: Flow<Int> = store.dataStore.data.map { it[LOCAL_POINTS_BALANCE] ?: 0 }

    /**
     * An absent key gives "". Splitting "" yields one blank piece, and the filter removes it, so
     * the result is an empty set.
     */
    val localPointsClaimedTaskKeys: Flow<Set<String>> = store.dataStore.data.map { preferences ->
        preferences[LOCAL_POINTS_CLAIMED_TASK_KEYS].orEmpty().split(',').filter { it.isNotBlank() }.toSet()
    }

    val platformBroadcastReadIds: Flow<Set<String>> = store.dataStore.data.map { preferences ->
        preferences[PLATFORM_BROADCAST_READ_IDS].orEmpty().split(',').filter { it.isNotBlank() }.toSet()
    }

    /**
     * When neither key is stored, fromStorage receives null.
     */
    val reportAmountPreference: Flow<ReportAmountPreference> =
        store.dataStore.data.map { preferences ->
            ReportAmountPreference.fromStorage(
                preferences[REPORT_AMOUNT_PREFERENCE] ?: preferences[LEGACY_HOME_AMOUNT_PREFERENCE]
            )
        }

    val homeTaskDisplayMode: Flow<HomeTaskDisplayMode> =
        store.dataStore.data.map { HomeTaskDisplayMode.fromStorage(it[HOME_TASK_DISPLAY_MODE]) }

    val privacyModeEnabled: Flow<Boolean> = store.dataStore.data.map { it[PRIVACY_MODE_ENABLED] ?: false }

    /** Keys of the amounts that privacy mode hides. */
    val hiddenPrivacyAmountKeys: Flow<Set<String>> =
        store.dataStore.data.map { it[HIDDEN_PRIVACY_AMOUNT_KEYS].orEmpty() }

    suspend fun setReminderEnabled(enabled: Boolean) {
        setDeadlineReminderEnabled(enabled)
    }

    /**
     * In practice this runs once. The first edit sets DEADLINE_REMINDER_ENABLED, and every later
     * call returns after reading the snapshot. The legacy REMINDER_ENABLED value is copied over,
     * and if that is also absent the ReminderSettings default is used.
     */
    suspend fun migrateReminderPreferencesIfNeeded() {
        val snapshot = store.dataStore.data.first()
        if (snapshot[DEADLINE_REMINDER_ENABLED] != null) return
        store.dataStore.edit { preferences ->
            preferences[DEADLINE_REMINDER_ENABLED] =
                preferences[REMINDER_ENABLED] ?: ReminderSettings().deadlineEnabled
        }
    }

    suspend fun setDeadlineReminderEnabled(enabled: Boolean) {
        store.dataStore.edit { preferences ->
            preferences[DEADLINE_REMINDER_ENABLED] = enabled
        }
    }

    suspend fun setDeadlineReminderLeadDays(days: Int) {
        // Any value outside ReminderSettings.LEAD_DAY_OPTIONS is stored as 1, so the stored lead
        // days are always one of the options or 1.
        val safeDays = days.takeIf { it in ReminderSettings.LEAD_DAY_OPTIONS } ?: 1
        store.dataStore.edit { preferences ->
            preferences[DEADLINE_REMINDER_LEAD_DAYS] = safeDays
        }
    }

    suspend fun setDeadlineReminderTime(time: LocalTime) {
        // Hour and minute are written in one edit, so collectors never see the hour of one time
        // paired with the minute of another. Seconds and nanoseconds are dropped.
        store.dataStore.edit { preferences ->
            preferences[DEADLINE_REMINDER_HOUR] = time.hour
            preferences[DEADLINE_REMINDER_MINUTE] = time.minute
        }
    }

    suspend fun setCheckInReminderEnabled(enabled: Boolean) {
        store.dataStore.edit { preferences ->
            preferences[CHECK_IN_REMINDER_ENABLED] = enabled
        }
    }

    suspend fun setCheckInReminderTime(time: LocalTime) {
        store.dataStore.edit { preferences ->
            preferences[CHECK_IN_REMINDER_HOUR] = time.hour
            preferences[CHECK_IN_REMINDER_MINUTE] = time.minute
        }
    }

    suspend fun setSyncFailureReminderEnabled(enabled: Boolean) {
        store.dataStore.edit { preferences ->
            preferences[SYNC_FAILURE_REMINDER_ENABLED] = enabled
        }
    }

    /**
     * Precision below one millisecond is lost by toEpochMilli.
     */
    suspend fun setLastSyncFailureNotificationAt(instant: Instant) {
        store.dataStore.edit { preferences ->
            preferences[LAST_SYNC_FAILURE_NOTIFICATION_AT] = instant.toEpochMilli()
        }
    }

    /** Null clears the choice, so the default ledger is current again. */
    suspend fun setCurrentLedgerId(id: String?) {
        store.dataStore.edit { preferences ->
            if (id == null) preferences.remove(CURRENT_LEDGER_ID) else preferences[CURRENT_LEDGER_ID] = id
        }
    }

    /** Null clears the stored selection for this user. */
    suspend fun setSelectedEditableLedgerId(userId: String, id: String?) {
        val key = selectedEditableLedgerKey(userId)
        store.dataStore.edit { preferences ->
            if (id == null) preferences.remove(key) else preferences[key] = id
        }
    }

    suspend fun setAccountDisplayName(name: String) {
        store.dataStore.edit { preferences ->
            preferences[ACCOUNT_DISPLAY_NAME] = name
        }
    }

    suspend fun setAccountAvatarUri(uri: String) {
        store.dataStore.edit { preferences ->
            preferences[ACCOUNT_AVATAR_URI] = uri
        }
    }

    suspend fun setReportAmountPreference(preference: ReportAmountPreference) {
        store.dataStore.edit { preferences ->
            preferences[REPORT_AMOUNT_PREFERENCE] = preference.storageValue
        }
    }

    suspend fun setHomeTaskDisplayMode(mode: HomeTaskDisplayMode) {
        store.dataStore.edit { preferences ->
            preferences[HOME_TASK_DISPLAY_MODE] = mode.storageValue
        }
    }

    suspend fun setPrivacyModeEnabled(enabled: Boolean) {
        store.dataStore.edit { preferences ->
            preferences[PRIVACY_MODE_ENABLED] = enabled
        }
    }

    suspend fun setHiddenPrivacyAmountKeys(keys: Set<String>) {
        store.dataStore.edit { preferences ->
            preferences[HIDDEN_PRIVACY_AMOUNT_KEYS] = keys
        }
    }

    /**
     * Awards points at most once per calendar day. The date check and the increments run inside
     * one edit (applyCheckInForPoints), so two calls on the same day add points only once. The
     * award follows LocalPointsRules.completeCheckIn for the streak. Returns 0 when today was
     * already recorded.
     */
    suspend fun checkInForPoints(today: LocalDate = LocalDate.now()): Int {
        // edit returns the updated Preferences, not the lambda's result, so the award is carried
        // out through an IntRef. The IntRef starts at 0 and is read only after edit has completed.
        val pointsAwarded = Ref.IntRef()
        store.dataStore.edit { preferences ->
            applyCheckInForPoints(preferences, today, pointsAwarded)
        }
        return pointsAwarded.element
    }

    suspend fun recordBadgeEarnedDates(scopeKey: String, earnedDates: Map<String, LocalDate>) {
        // An empty map returns here without opening an edit.
        if (earnedDates.isEmpty()) return
        // The new entries are unioned into the set, so recording an identical scope, badge and
        // date again has no effect. A badge already recorded for this scope keeps its first date.
        store.dataStore.edit { preferences ->
            preferences[CREATIVE_BADGE_EARNED_DATES] = mergeScopedBadgeEarnedDateEntries(
                storedEntries = preferences[CREATIVE_BADGE_EARNED_DATES].orEmpty(),
                scopeKey = scopeKey,
                earnedDates = earnedDates,
            )
        }
    }

    suspend fun claimLocalPointsTask(
        code: String,
        frequency: PointsTaskFrequency,
        points: Int,
        today: LocalDate = LocalDate.now(),
    ): Int {
        // The code must be known to LocalPointsRules, and the caller's points and frequency must
        // equal the rule's values. For example, if the rule gives 5 points and the caller passes
        // 10, the method returns 0 and stores nothing.
        val taskPoints = LocalPointsRules.pointsForTaskClaim(code) ?: return 0
        val taskFrequency = LocalPointsRules.frequencyForTaskClaim(code) ?: return 0
        if (points != taskPoints || frequency != taskFrequency) return 0
        var claimedPoints = 0
        // Claims are deduplicated by this key, so whether two claims count as the same one is
        // decided by LocalPointsRules.taskClaimKey from code, frequency and today.
        val claimKey = LocalPointsRules.taskClaimKey(code, frequency, today)
        store.dataStore.edit { preferences ->
            val claimedKeys = preferences[LOCAL_POINTS_CLAIMED_TASK_KEYS].orEmpty()
                .split(',').filter { it.isNotBlank() }.toSet()
            // The membership check and the write happen in the same edit. Of two concurrent claims
            // with one key, only the first adds points; the second finds the key and leaves
            // claimedPoints at 0.
            if (claimKey in claimedKeys) return@edit
            preferences[LOCAL_POINTS_CLAIMED_TASK_KEYS] = (claimedKeys + claimKey).joinToString(",")
            // A missing balance counts as 0. For example, a stored balance of 40 plus a 5-point
            // task gives 45.
            preferences[LOCAL_POINTS_BALANCE] = (preferences[LOCAL_POINTS_BALANCE] ?: 0) + taskPoints
            claimedPoints = taskPoints
        }
        return claimedPoints
    }

    suspend fun markPlatformBroadcastRead(id: String) {
        // Trimming makes " id " and "id" the same entry. A blank id is ignored.
        val normalizedId = id.trim()
        if (normalizedId.isEmpty()) return
        store.dataStore.edit { preferences ->
            val readIds = preferences[PLATFORM_BROADCAST_READ_IDS].orEmpty()
                .split(',').filter { it.isNotBlank() }.toSet()
            // The set union means marking the same id twice stores it only once.
            preferences[PLATFORM_BROADCAST_READ_IDS] = (readIds + normalizedId).joinToString(",")
        }
    }

    suspend fun getNewUserProDeferredDate(userId: String): LocalDate? {
        // A stored value that does not parse as a LocalDate gives null rather than an exception.
        val dateString = store.dataStore.data.map { it[newUserProDeferredDateKey(userId)] }.first()
        return dateString?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    }

    suspend fun deferNewUserProPrompt(userId: String, today: LocalDate = LocalDate.now()) {
        store.dataStore.edit { preferences ->
            preferences[newUserProDeferredDateKey(userId)] = today.toString()
        }
    }

    /**
     * fromStorage receives null when no choice was ever stored for this user.
     */
    suspend fun getSyncDataChoice(userId: String): SyncDataChoice? {
        val key = syncDataChoiceKey(userId)
        return SyncDataChoice.fromStorage(
            store.dataStore.data.map { it[key] }.first()
        )
    }

    suspend fun setSyncDataChoice(userId: String, choice: SyncDataChoice) {
        val key = syncDataChoiceKey(userId)
        store.dataStore.edit { preferences ->
            preferences[key] = choice.storageValue
        }
    }

    suspend fun resetSyncDataChoice(userId: String) {
        // Resetting stores Deferred explicitly instead of removing the key.
        setSyncDataChoice(userId, SyncDataChoice.Deferred)
    }
}

/**
 * The preferencesDataStore delegate gives one DataStore per process for this file name, and every
 * Context-based LocalAppPreferences goes through it.
 */
internal val Context.dataStore by preferencesDataStore(name = "app_preferences")

// Legacy entries are stored as "badgeId|date".
internal fun parseBadgeEarnedDateEntries(entries: Set<String>): Map<String, LocalDate> {
    return entries.mapNotNull { entry ->
        val parts = entry.split('|', limit = 2)
        val badgeId = parts.getOrNull(0)?.trim().orEmpty()
        val earnedDate = parts.getOrNull(1)?.let { raw ->
            runCatching { LocalDate.parse(raw) }.getOrNull()
        }
        // Only the badge id is trimmed. A date with surrounding spaces fails to parse, and its
        // entry is dropped.
        if (badgeId.isEmpty() || earnedDate == null) null else badgeId to earnedDate
    }.toMap()
}

// Scoped entries are stored as "scopeKey|badgeId|date"; scoped values override legacy ones.
internal fun parseScopedBadgeEarnedDateEntries(
    entries: Set<String>,
    scopeKey: String,
    includeLegacyEntries: Boolean,
): Map<String, LocalDate> {
    // The legacy pass runs first and the scoped pass second. A scoped entry therefore replaces a
    // legacy one for the same badge id, while the linked map keeps the first insertion order of
    // each id.
    val result = linkedMapOf<String, LocalDate>()
    if (includeLegacyEntries) {
        entries.forEach { entry ->
            val parts = entry.split('|')
            if (parts.size == 2) {
                val badgeId = parts[0].trim()
                val earnedDate = runCatching { LocalDate.parse(parts[1]) }.getOrNull()
                if (badgeId.isNotEmpty() && earnedDate != null) {
                    result[badgeId] = earnedDate
                }
            }
        }
    }
    entries.forEach { entry ->
        val parts = entry.split('|')
        // scopeKey is compared exactly, without trimming, against the first part.
        if (parts.size == 3 && parts[0] == scopeKey) {
            val badgeId = parts[1].trim()
            val earnedDate = runCatching { LocalDate.parse(parts[2]) }.getOrNull()
            if (badgeId.isNotEmpty() && earnedDate != null) {
                result[badgeId] = earnedDate
            }
        }
    }
    return result
}

internal fun mergeScopedBadgeEarnedDateEntries(
    storedEntries: Set<String>,
    scopeKey: String,
    earnedDates: Map<String, LocalDate>,
): Set<String> {
    // Legacy entries are excluded, so merging never copies a legacy date into the scope. A badge
    // that has only a legacy entry takes its date from earnedDates.
    val scopedEntries = parseScopedBadgeEarnedDateEntries(
        entries = storedEntries,
        scopeKey = scopeKey,
        includeLegacyEntries = false,
    ).toMutableMap()
    earnedDates.forEach { (badgeId, earnedDate) ->
        if (badgeId.isNotBlank()) {
            // Blank badge ids in earnedDates are skipped. putIfAbsent keeps any date already
            // stored for this scope.
            scopedEntries.putIfAbsent(badgeId, earnedDate)
        }
    }

    // All entries of this scope are removed and rebuilt from scopedEntries, while legacy entries
    // and other scopes pass through unchanged. For example, with scope s, stored {"s|a|D1",
    // "x|a|D2", "a|D3"} and new {a to D4, b to D5}, the result is {"x|a|D2", "a|D3", "s|a|D1",
    // "s|b|D5"}. Rebuilding also drops this scope's entries that failed to parse and trims their
    // badge ids.
    return storedEntries.filterNot { entry ->
        val parts = entry.split('|')
        parts.size == 3 && parts[0] == scopeKey
    }.toSet() + scopedEntries.map { (badgeId, earnedDate) ->
        "$scopeKey|$badgeId|$earnedDate"
    }
}
