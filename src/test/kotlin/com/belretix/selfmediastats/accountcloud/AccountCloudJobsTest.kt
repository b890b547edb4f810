/*
 * Runs profile and platform-message jobs against the stub server for a user signed in there.
 * Results are read from the snapshot flow, the local cache and the stub's own records. Message ids
 * are random, so announcements left by other tests are filtered out, and each test signs in its
 * own phone number.
 */
package com.belretix.selfmediastats.accountcloud

import com.belretix.selfmediastats.BuildConfig
import com.belretix.selfmediastats.sync.HttpPatchAllowance
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubAnnouncement

// Profile and platform messages against the stub server, through AccountCloudRepository built as
// the app builds it.
@RunWith(RobolectricTestRunner::class)
class AccountCloudJobsTest {
    @Test
    fun platformMessagesAreRefreshedAndAReadMarkReachesTheServer() = runBlocking {
        val user = signedInOnStub("15905900021")
        val ids = List(2) { "notice-${UUID.randomUUID()}" }
        // Each announcement is timestamped a minute before the stub's current time.
        onStub { ids.forEach { announcements += StubAnnouncement(it, "公告", "摘要", "正文", "system", now().minusSeconds(60)) } }

        user.accountCloud.refreshMessages(user.userId)
        val fresh = user.accountCloud.snapshot(user.userId).first().messages.filter { it.id in ids }
        assertEquals(2, fresh.size)
        assertTrue(fresh.none { it.isRead })

        user.accountCloud.markMessageRead(user.userId, ids[0])
        val read = user.accountCloud.snapshot(user.userId).first().messages.filter { it.isRead }.map { it.id }
        assertEquals(listOf(ids[0]), read)
        // No read id is left pending in the cache, so the mark was sent rather than queued.
        assertTrue(user.cache.pendingReadIds(user.userId).isEmpty())
        assertEquals(setOf(ids[0]), onStub { userByPhone("15905900021")!!.readMessages.keys.toSet() })
    }

    @Test
    fun nicknameIsSavedAndAnAvatarUploadedAndCleared() = runBlocking {
        HttpPatchAllowance.install()
        val user = signedInOnStub("15905900022")
        // Spaces around the nickname are trimmed before it is saved.
        val named = user.accountCloud.saveNickname(user.userId, "  芝麻创作者  ")
        assertEquals("芝麻创作者", named.nickname)

        val bytes = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 1, 2, 3)
        val uploaded = user.accountCloud.uploadAvatar(user.userId, ImportedAvatar(bytes, "image/png", "file:///avatar.png"))
        // The upload URL is served from the server's origin: the base URL without a trailing slash
        // or its api suffix.
        val origin = BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL.trimEnd('/').removeSuffix("/api")
        assertTrue(uploaded.avatarUrl!!.startsWith("$origin/uploads/"))
        // Fetching the URL returns the uploaded bytes unchanged.
        assertArrayEquals(bytes, URL(uploaded.avatarUrl).readBytes())
        assertEquals("芝麻创作者", uploaded.nickname)

        val cleared = user.accountCloud.deleteAvatar(user.userId)
        assertNull(cleared.avatarUrl)
        // The profile version must rise strictly with each change.
        assertFalse(cleared.profileVersion <= uploaded.profileVersion)
        // The cache holds exactly the profile the delete returned.
        assertEquals(cleared, user.cache.readProfile(user.userId))
    }
}
