/*
 * Checks that deferring a login prompt is tied to its generation. requestLogin starts a prompt and
 * returns its number, and a defer with an older number is refused. A defer with the current number
 * stores now plus seven days in epoch milliseconds and ends the forced prompt.
 */
package com.belretix.selfmediastats.account

import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginPromptStoreTest {
    @Test
    fun loginPromptIsDeferredForSevenDaysOnlyForTheCurrentPrompt() = runBlocking {
        val store = LoginPromptStore(ApplicationProvider.getApplicationContext())
        val now = Instant.parse("2026-03-01T08:00:00Z")
        val generation = store.requestLogin()
        assertTrue(store.explicitForceLogin.first())

        // "Later" from an older prompt window changes nothing.
        assertFalse(store.deferForSevenDays(generation - 1, now))
        assertTrue(store.deferForSevenDays(generation, now))
        assertEquals(now.plus(Duration.ofDays(7)).toEpochMilli(), store.deferredUntilEpochMillis.first())
        assertFalse(store.explicitForceLogin.first())
    }
}
