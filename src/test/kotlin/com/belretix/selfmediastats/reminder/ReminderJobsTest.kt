/*
 * Runs the reminder workers and scheduler through a real WorkManager under Robolectric and
 * inspects the posted notifications by channel. Before each test, WorkManager's static instances
 * are cleared and it is initialised with an executor that runs work on the calling thread; the
 * notification permission is also granted. After each test the app database is reset. runWorker
 * enqueues a one-off request and polls until it finishes, uniqueWorkState reads the single job
 * under a unique name, and posted filters the shadow notification manager by channel id. The
 * check-in test signs a user up on the stub server, since that worker asks the server.
 */
package com.belretix.selfmediastats.reminder

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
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
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.time.LocalDate
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ReminderJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val preferences = LocalAppPreferences(context)
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun workManagerAndPermission() {
        // Each test has its own application: forget the WorkManager of the previous one, then
        // initialise it as androidx.startup would, running workers on the calling thread.
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            // The fields are static, so set takes null as the receiver. Without clearing them,
            // WorkManager.initialize would refuse to initialise a second time.
            WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // An executor that calls run directly makes each worker execute synchronously on the
        // thread WorkManager hands it to.
        WorkManager.initialize(context, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        // Granted for every test; the last test denies it to check the opposite case.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun closeDatabase() = resetAppDatabase()

    private fun runWorker(worker: Class<out ListenableWorker>): WorkInfo {
        val request = OneTimeWorkRequest.Builder(worker).build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueue(request)
        // Polling gives up after 20 seconds and returns whatever state the work has then, so a
        // stuck worker fails the caller's state assertion instead of hanging. Each read waits up
        // to 5 seconds.
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            val info = workManager.getWorkInfoById(request.id).get(5, TimeUnit.SECONDS)!!
            if (info.state.isFinished || System.currentTimeMillis() > deadline) return info
            // WorkManager hands some steps to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            // A short sleep between polls keeps the loop from spinning.
            Thread.sleep(20)
        }
    }

    private fun uniqueWorkState(name: String) =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().single().state

    private fun posted(channelId: String): List<Notification> =
        notifications.allNotifications.filter { it.channelId == channelId }

    @Test
    fun dealDueWithinTheLeadDaysGetsADeadlineNotificationThatOpensIt() = runBlocking<Unit> {
        val app = AppRepositories(context)
        val ledger = Ledger(name = "自媒体账本")
        app.ledgerRepository.saveLedger(ledger)
        val today = LocalDate.now()
        val due = Deal(ledgerId = ledger.id, brand = "品牌甲", deadlineDate = today.plusDays(2))
        app.projectRepository.saveProject(ledger.id, due)
        app.projectRepository.saveProject(ledger.id, Deal(ledgerId = ledger.id, brand = "品牌乙", deadlineDate = today.plusDays(3)))
        preferences.setDeadlineReminderEnabled(true)
        // With a lead of 2 days, the deal due in 2 days is in range and the one due in 3 days is
        // not, so exactly one notification is expected.
        preferences.setDeadlineReminderLeadDays(2)

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(DeadlineReminderWorker::class.java).state)

        val notification = posted("deadline_reminders").single()
        assertEquals("品牌甲 即将到达交稿时间", notification.extras.getString(Notification.EXTRA_TEXT))
        // The content intent is read back from the shadow pending intent to check that it opens
        // MainActivity on that ledger and deal.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.belretix.selfmediastats.MainActivity", intent.component!!.className)
        assertEquals(ledger.id, intent.getStringExtra("ledgerId"))
        assertEquals(due.projectUuid, intent.getStringExtra("projectUuid"))
        // The run queues the next one.
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWorkState(ReminderScheduler.DEADLINE_WORK_NAME))
    }

    @Test
    fun dailyCheckInReminderAsksTheServerWhetherTheUserCheckedInToday() = runBlocking<Unit> {
        StubServer.ensureStarted()
        val server = StubServer.state
        synchronized(server) { server.smsCooldownSeconds = 0 }
        val sessionStore = SessionStore(context)
        sessionStore.clearSession()
        preferences.setCheckInReminderEnabled(true)
        // A guest is not reminded.
        runWorker(CheckInReminderWorker::class.java)
        assertTrue(posted("check_in_reminders").isEmpty())

        val phone = "15805801101"
        val auth = AuthRepository(HttpAuthApi.from(sessionStore)!!, sessionStore)
        val captcha = auth.createRegistrationCaptcha()
        val challenge = auth.requestRegistrationCode(phone, captcha.captchaId, synchronized(server) { server.captchaAnswer(captcha.captchaId)!! })
        val verified = auth.verifyRegistrationCode(phone, challenge.challengeId, synchronized(server) { server.lastSmsCode(phone)!! })
        // After registration the session store holds the new session, which the next worker run
        // uses.
        auth.completeRegistration(phone, "secret-1", verified.registrationToken, "fp", "Pixel")

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(CheckInReminderWorker::class.java).state)
        val notification = posted("check_in_reminders").single()
        // Tapping the notification opens the points destination.
        assertEquals("points", shadowOf(notification.contentIntent).savedIntent.getStringExtra("destination"))
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWorkState(ReminderScheduler.CHECK_IN_WORK_NAME))

        // Once the server has the day's check-in, no reminder follows.
        HttpCloudSyncApi.from(context, sessionStore)!!.checkIn()
        // Clearing earlier notifications lets the empty check that follows see only what this run
        // posts.
        context.getSystemService(NotificationManager::class.java)!!.cancelAll()
        runWorker(CheckInReminderWorker::class.java)
        assertTrue(posted("check_in_reminders").isEmpty())
    }

    @Test
    fun failedCloudSyncPostsTheSyncFailureNotificationThatOpensAccountSync() {
        ReminderNotificationPublisher(context).publishSyncFailure()

        val notification = posted("sync_failure_reminders").single()
        assertEquals("同步失败", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("account_sync", shadowOf(notification.contentIntent).savedIntent.getStringExtra("destination"))
    }

    @Test
    fun reconcilingWithoutNotificationPermissionTurnsTheRemindersOff() {
        val workManager = WorkManager.getInstance(context)
        // A job under another unique name is scheduled a day ahead. reconcile is expected to
        // cancel it while enqueuing the two reminder jobs.
        workManager.enqueueUniqueWork(
            "daily_self_media_deal_reminder",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(DeadlineReminderWorker::class.java).setInitialDelay(1, TimeUnit.DAYS).build(),
        )
        val scheduler = ReminderScheduler()
        scheduler.reconcile(context, ReminderSettings.DEFAULT, hasSession = true)
        assertEquals(WorkInfo.State.CANCELLED, uniqueWorkState("daily_self_media_deal_reminder"))
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWorkState(ReminderScheduler.DEADLINE_WORK_NAME))
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWorkState(ReminderScheduler.CHECK_IN_WORK_NAME))

        // Once permission is denied, the same reconcile cancels both reminder jobs.
        shadowOf(context as Application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        scheduler.reconcile(context, ReminderSettings.DEFAULT, hasSession = true)
        assertEquals(WorkInfo.State.CANCELLED, uniqueWorkState(ReminderScheduler.DEADLINE_WORK_NAME))
        assertEquals(WorkInfo.State.CANCELLED, uniqueWorkState(ReminderScheduler.CHECK_IN_WORK_NAME))
        // Nothing is posted while the permission is missing.
        ReminderNotificationPublisher(context).publishSyncFailure()
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
