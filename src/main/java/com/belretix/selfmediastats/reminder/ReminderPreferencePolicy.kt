/*
 * Resolves the deadline toggle from the stored value first, then the legacy reminder flag,
 * otherwise on.
 */
package com.belretix.selfmediastats.reminder

object ReminderPreferencePolicy {
    fun deadlineEnabled(storedDeadlineEnabled: Boolean?, legacyReminderEnabled: Boolean?): Boolean =
        storedDeadlineEnabled ?: legacyReminderEnabled ?: true
}
