/*
 * Writes every ledger, reminder and report setting through one LocalAppPreferences and reads them
 * back through a second instance over the same store. The defaults and fallbacks are checked along
 * the way.
 */
package com.belretix.selfmediastats.data

import java.time.Instant
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalAppPreferencesTest {
    @Test
    fun currentLedgerRemindersAndReportBasisRoundTrip() = runBlocking {
        val preferences = LocalAppPreferences(testContext)
        // Before anything is written, report amounts default to Actual.
        assertEquals(ReportAmountPreference.Actual, preferences.reportAmountPreference.first())

        preferences.setCurrentLedgerId("ledger-2")
        preferences.setDeadlineReminderEnabled(false)
        // Five is not one of the offered lead days, so the read below falls back.
        preferences.setDeadlineReminderLeadDays(5)
        preferences.setDeadlineReminderTime(LocalTime.of(8, 15))
        preferences.setCheckInReminderTime(LocalTime.of(21, 45))
        preferences.setLastSyncFailureNotificationAt(Instant.ofEpochMilli(1_000))
        // Order is set so the read below differs from the Actual default.
        preferences.setReportAmountPreference(ReportAmountPreference.Order)

        // A second instance reads the same store, as the app's workers do.
        val reread = LocalAppPreferences(testContext)
        assertEquals("ledger-2", reread.currentLedgerId().first())
        val reminders = reread.reminderSettings.first()
        assertFalse(reminders.deadlineEnabled)
        // reminderEnabled also reads false once the deadline reminder is switched off.
        assertFalse(reread.reminderEnabled.first())
        // Lead days outside the offered options fall back to one day.
        assertEquals(1, reminders.deadlineLeadDays)
        assertEquals(LocalTime.of(8, 15), reminders.deadlineTime)
        assertEquals(LocalTime.of(21, 45), reminders.checkInTime)
        assertEquals(Instant.ofEpochMilli(1_000), reminders.lastSyncFailureNotificationAt)
        assertEquals(ReportAmountPreference.Order, reread.reportAmountPreference.first())
    }
}
