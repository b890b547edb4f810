/*
 * Checks session storage and logout against Robolectric's application context. A saved session
 * reads back equal and is gone after clearing. Logging out while the server is unreachable still
 * signs the user out and queues the refresh token for a later logout. Each test starts signed out.
 */
package com.belretix.selfmediastats.account

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountSessionTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val sessionStore = SessionStore(context)
    private val session = UserSession(
        userId = "user-1",
        phone = "13800000000",
        accessToken = "access-1",
        refreshToken = "refresh-1",
        expiresAt = Instant.parse("2030-01-01T00:00:00Z"),
    )

    @Before
    fun signedOut() = runBlocking { sessionStore.clearSession() }

    @Test
    fun sessionIsSavedReadBackAndCleared() = runBlocking {
        sessionStore.saveLoginSession(session)
        // A fresh SessionStore reads the session, so it is kept beyond the instance that wrote it.
        assertEquals(session, SessionStore(context).readSession())
        sessionStore.clearSession()
        assertNull(sessionStore.readSession())
    }

    @Test
    fun logoutWhileTheServerIsUnreachableSignsOutAndKeepsTheLogoutPending() = runBlocking {
        // Port 0 gets a free port, and closing the socket leaves nothing listening there, so calls
        // to it fail.
        val closedPort = ServerSocket(0).use { it.localPort }
        val repository = AuthRepository(HttpAuthApi.create("http://127.0.0.1:$closedPort/api"), sessionStore)
        sessionStore.saveLoginSession(session)

        repository.logout()
        assertNull(sessionStore.readSession())
        // A later retry that fails again still keeps the refresh token queued for the server.
        repository.retryPendingLogouts()
        // One entry after logout and retry: the retry does not queue a duplicate.
        assertEquals(listOf(PendingLogout("user-1", "refresh-1")), sessionStore.readPendingLogouts())
    }
}
