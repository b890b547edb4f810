package com.belretix.selfmediastats.sync

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.RunnableScheduler
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.AppRepositories
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.resetAppDatabase
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

// Background cloud sync: CloudSyncScheduler enqueues CloudSyncWorker and WorkManager runs it,
// retries included, against the stub server.
@RunWith(RobolectricTestRunner::class)
class CloudSyncWorkerJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val sessionStore = SessionStore(context)
    private val server = StubServer.state

    // WorkManager's clock and its delayed runs: a retry's backoff passes when the test runs it.
    @Volatile
    private var now = System.currentTimeMillis()
    private val delayedRuns = LinkedBlockingQueue<Pair<Long, Runnable>>()

    @Before
    fun setUp() = runBlocking {
        StubServer.ensureStarted()
        synchronized(server) {
            server.smsCooldownSeconds = 0
            server.syncV2Enabled = true
        }
        sessionStore.clearSession()
        // The preferences DataStore outlives each test's application: earlier tests may have switched
        // the sync-failure reminder off or sent its notification within the last 30 minutes.
        LocalAppPreferences(context).apply {
            setSyncFailureReminderEnabled(true)
            setLastSyncFailureNotificationAt(java.time.Instant.EPOCH)
        }
        // Each test has its own application: forget the previous WorkManager and initialise it as
        // androidx.startup would, running workers on the calling thread.
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        val delays = object : RunnableScheduler {
            override fun scheduleWithDelay(delayInMillis: Long, runnable: Runnable) {
                delayedRuns.add(delayInMillis to runnable)
            }

            override fun cancel(runnable: Runnable) {
                delayedRuns.removeIf { it.second == runnable }
            }
        }
        WorkManager.initialize(
            context,
            Configuration.Builder().setExecutor { it.run() }.setClock { now }.setRunnableScheduler(delays).build(),
        )
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun closeDatabase() = resetAppDatabase()

    private suspend fun signInWithDeals(phone: String, dealCount: Int): Ledger {
        val auth = AuthRepository(HttpAuthApi.from(sessionStore)!!, sessionStore)
        val captcha = auth.createRegistrationCaptcha()
        val answer = synchronized(server) { server.captchaAnswer(captcha.captchaId)!! }
        val challenge = auth.requestRegistrationCode(phone, captcha.captchaId, answer)
        val code = synchronized(server) { server.lastSmsCode(phone)!! }
        val verified = auth.verifyRegistrationCode(phone, challenge.challengeId, code)
        val userId = auth.completeRegistration(phone, "secret-1", verified.registrationToken, "fp", "Pixel").userId
        val app = AppRepositories(context)
        val ledger = Ledger(ownerUserId = userId, name = "自媒体账本")
        app.ledgerRepository.saveLedger(ledger)
        repeat(dealCount) { app.projectRepository.saveProject(ledger.id, Deal(ledgerId = ledger.id, brand = "品牌$it", amount = 100.0)) }
        return ledger
    }

    /** What the ViewModel does after an edit (scheduleCloudSync), then WorkManager until the work ends. */
    private fun syncInBackground(): WorkInfo {
        CloudSyncScheduler().syncNow(context)
        val workManager = WorkManager.getInstance(context)
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            val info = workManager.getWorkInfosForUniqueWork(CloudSyncScheduler.WORK_NAME).get().single()
            if (info.state.isFinished || System.currentTimeMillis() > deadline) return info
            // A work waiting for its retry gets its delayed run, the clock moved past the delay.
            if (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0) {
                delayedRuns.poll()?.let { (delay, run) -> now += delay; run.run() }
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun cloudProjects(phone: String) = synchronized(server) {
        server.userByPhone(phone)!!.records.values.filter { it.entityType == "project" }.size
    }

    @Test
    fun anEditIsUploadedByTheBackgroundSync() = runBlocking<Unit> {
        val phone = "13707070011"
        signInWithDeals(phone, dealCount = 2)

        assertEquals(WorkInfo.State.SUCCEEDED, syncInBackground().state)
        assertEquals(2, cloudProjects(phone))
    }

    @Test
    fun aCloudSyncThatKeepsFailingIsRetriedThenNotified() = runBlocking<Unit> {
        // A free account may keep 10 deals in the cloud; an upload of 11 is refused every time.
        val phone = "13707070012"
        signInWithDeals(phone, dealCount = 11)

        val info = syncInBackground()
        // Two runs end in a retry; the third gives up with the notification.
        assertEquals(WorkInfo.State.FAILED, info.state)
        assertEquals(3, info.runAttemptCount)
        assertEquals(0, cloudProjects(phone))
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("同步失败", notifications.single().extras.getString(Notification.EXTRA_TITLE))
        assertNotNull(LocalAppPreferences(context).reminderSettings.first().lastSyncFailureNotificationAt)
    }
}
