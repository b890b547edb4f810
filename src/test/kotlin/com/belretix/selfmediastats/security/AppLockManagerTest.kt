/*
 * Exercises AppLockManager over a store on the test context: setting, checking and clearing a
 * lock, the cooldown after repeated wrong input, and the PIN format check.
 */
package com.belretix.selfmediastats.security

import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLockManagerTest {
    private val manager = AppLockManager(AppLockStore(ApplicationProvider.getApplicationContext()))

    @Test
    fun pinLockSetsVerifiesAndClears() = runBlocking {
        manager.setPinLock("2468")
        assertTrue(manager.verifyCurrentLock("2468"))
        assertFalse(manager.verifyCurrentLock("1357"))
        manager.clearLock()
        // Without a lock no input opens anything.
        assertFalse(manager.verifyCurrentLock("2468"))
    }

    @Test
    fun fifthWrongPinStartsCooldownThatRefusesEvenTheRightPin() = runBlocking {
        val start = Instant.parse("2026-01-01T08:00:00Z")
        manager.setPasswordLock("2468", now = start)
        // All five failures happen at the same instant, so they count toward one cooldown.
        repeat(5) { assertFalse(manager.verifyCurrentLock("0000", start)) }
        // A fresh store reads the persisted config, so the failure count and cooldown must have
        // been saved.
        val locked = AppLockStore(ApplicationProvider.getApplicationContext()).readConfig()
        assertEquals(0, remainingAppLockAttempts(locked, start))
        // Five failures leave 0 attempts and a 300-second cooldown from start. So 60 seconds later
        // the right PIN is still refused, while 6 minutes (360 seconds) later the cooldown has
        // passed.
        assertEquals(300L, remainingAppLockCooldownSeconds(locked, start))
        assertFalse(manager.verifyCurrentLock("2468", start.plusSeconds(60)))
        // After the cooldown the right PIN opens again.
        assertTrue(manager.verifyCurrentLock("2468", start.plus(Duration.ofMinutes(6))))
    }

    @Test(expected = IllegalArgumentException::class)
    fun pinMustBeFourToTwelveDigits() = runBlocking {
        // A letter in the PIN is rejected with IllegalArgumentException.
        manager.setPinLock("12a4")
    }
}
