/*
 * One test drives ServerUpdateClient against the stub server from check to install. A release the
 * client does not treat as newer yields null, and a newer one yields its info. A download with a
 * wrong sha256 is refused with a user-facing message and leaves neither a file nor a started
 * activity. The real download writes the bytes to the cache and starts the installer, and the
 * finally block clears the stub release for later tests.
 */
package com.belretix.selfmediastats.update

import android.app.Application
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.onStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubRelease
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ServerUpdateClientTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aNewerReleaseIsDownloadedCheckedAndHandedToTheInstaller() = runBlocking {
        StubServer.ensureStarted()
        // FileProvider keeps each authority's roots for the process: an earlier test's data dir is stale here.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val apk = "release 2 apk".toByteArray()
        val client = ServerUpdateClient(app)
        try {
            onStub { release = StubRelease(1, "1.0.0", "", apk) }
            // A release with version code 1 is not reported as an update.
            assertNull(client.checkForUpdate())

            onStub { release = StubRelease(2, "1.1.0", "修复已知问题", apk) }
            val info = client.checkForUpdate()!!
            assertEquals("1.1.0", info.versionName)

            val tampered = assertThrows(IllegalStateException::class.java) {
                // Sixty-four zeros replace the published digest, so the check fails. runBlocking
                // is needed because assertThrows takes a non-suspending block.
                runBlocking { client.downloadAndInstall(info.copy(sha256 = "0".repeat(64))) }
            }
            // The checksum failure maps to its own message rather than the fallback passed in.
            assertEquals("安装包校验失败，请重新下载", tampered.toUserFacingMessage("下载更新失败，请稍后重试"))
            assertNull(shadowOf(app).nextStartedActivity)
            // The refused download leaves no file where a good one is written.
            assertFalse(File(app.cacheDir, "updates/update-2.apk").exists())

            client.downloadAndInstall(info)
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The cached file is named from version code 2 and holds exactly the published bytes.
            assertArrayEquals(apk, File(app.cacheDir, "updates/update-2.apk").readBytes())
        } finally {
            // The stub release is cleared even if an assertion fails, so no later test sees this
            // release.
            onStub { release = null }
        }
    }
}
