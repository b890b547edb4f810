/*
 * Checks token refresh against the stub server. An expired access token is renewed for the same
 * user on the next call. When the refresh token has expired as well, the call fails and the local
 * session is cleared.
 */
package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.membership.MembershipPlan
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudSessionRefreshTest {
    @Test
    fun anExpiredAccessTokenIsRefreshedForTheSameUserAndARejectedRefreshEndsTheSession() = runBlocking {
        val user = signedInOnStub("15905900031")
        val before = user.sessionStore.readSession()!!
        // Setting the stub's access expiry to one second before its clock makes the token expired
        // without waiting.
        onStub { sessions.single { it.accessToken == before.accessToken }.accessExpiresAt = now().minusSeconds(1) }

        assertEquals(MembershipPlan.Free, user.api.entitlement().plan)
        val after = user.sessionStore.readSession()!!
        assertEquals(before.userId, after.userId)
        assertNotEquals(before.accessToken, after.accessToken)
        // The stub keeps one session for the user, and it holds the same new token that was stored
        // locally.
        assertEquals(after.accessToken, onStub { sessions.single { it.userId == before.userId }.accessToken })

        onStub {
            sessions.single { it.userId == before.userId }.apply {
                accessExpiresAt = now().minusSeconds(1)
                refreshExpiresAt = now().minusSeconds(1)
            }
        }
        assertTrue(runCatching { user.api.entitlement() }.isFailure)
        assertNull(user.sessionStore.readSession())
    }
}
