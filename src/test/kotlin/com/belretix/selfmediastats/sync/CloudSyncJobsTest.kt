/*
 * Runs CloudSyncRepository against the stub server, with the sync v2 endpoints on by default. It
 * covers a first upload and a second device's download, the fallback to the v1 deal API, manual
 * backup, merge and replace, a failing server, and clearing cloud deals. Each user signs up by SMS
 * registration and can be made Pro by paying an order on the stub directly. resetAppDatabase, run
 * after each test and inside some tests, gives a fresh local database while the SessionStore keeps
 * the signed-in account; this is how a second device is simulated. Results are read from the stub
 * user's records and from the local repositories.
 */
package com.belretix.selfmediastats.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.belretix.selfmediastats.BuildConfig
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.AppRepositories
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

// Cloud sync jobs against the stub server, through CloudSyncRepository as CloudSyncWorker builds it.
@RunWith(RobolectricTestRunner::class)
class CloudSyncJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val sessionStore = SessionStore(context)
    private val server = StubServer.state

    @Before
    fun serverUp() = runBlocking {
        StubServer.ensureStarted()
        synchronized(server) {
            server.smsCooldownSeconds = 0
            // The test that needs v1 only turns the flag off itself.
            server.syncV2Enabled = true
        }
        // Clearing the session keeps a previous test's login from carrying over.
        sessionStore.clearSession()
    }

    @After
    fun closeDatabase() = resetAppDatabase()

    /** The repository as CloudSyncWorker builds it, on this device's database. */
    private fun syncRepository(): CloudSyncRepository {
        // A new repository is built for each run, over whichever database is current after a
        // reset.
        val db = AppDatabase.getInstance(context)
        return CloudSyncRepository(
            dealRepository = DealRepository(db, db.dealDao(), db.importIssueDao(), db.creatorAccountDao()),
            sessionStore = sessionStore,
            api = HttpCloudSyncApi.from(context, sessionStore),
            database = db,
        )
    }

    private suspend fun signIn(phone: String, pro: Boolean): String {
        val auth = AuthRepository(HttpAuthApi.from(sessionStore)!!, sessionStore)
        val captcha = auth.createRegistrationCaptcha()
        val answer = synchronized(server) { server.captchaAnswer(captcha.captchaId)!! }
        val challenge = auth.requestRegistrationCode(phone, captcha.captchaId, answer)
        val code = synchronized(server) { server.lastSmsCode(phone)!! }
        val verified = auth.verifyRegistrationCode(phone, challenge.challengeId, code)
        val userId = auth.completeRegistration(phone, "secret-1", verified.registrationToken, "fp", "Pixel").userId
        if (pro) {
            // The order id includes the phone, so each user's order is distinct.
            HttpCloudSyncApi.from(context, sessionStore)!!.createOrder(MembershipProductId.ProMonth, PaymentProviderId.Alipay, "order-$phone")
            // Test code plays the payment provider: the order is paid, so the account is Pro.
            synchronized(server) { server.orders.first { it.userId == userId }.apply { status = "paid"; paidAt = server.now() } }
        }
        return userId
    }

    private suspend fun ledgerWithDeals(userId: String, vararg brands: String): Ledger {
        val app = AppRepositories(context)
        // The ledger name comes from the first brand, so at least one brand must be passed.
        val ledger = Ledger(ownerUserId = userId, name = "账本-${brands.first()}")
        app.ledgerRepository.saveLedger(ledger)
        brands.forEach { app.projectRepository.saveProject(ledger.id, Deal(ledgerId = ledger.id, brand = it, amount = 1000.0)) }
        return ledger
    }

    private suspend fun localBrands(ledger: Ledger) =
        AppRepositories(context).projectRepository.observeProjects(ledger.id).first().map { it.brand }.toSet()

    private fun cloudRecords(phone: String) = synchronized(server) {
        // Only live records count: entries with deletedAt set are dropped. Sorting the entity
        // types makes the comparisons independent of upload order.
        server.userByPhone(phone)!!.records.values.filter { it.deletedAt == null }.map { it.entityType }.sorted()
    }

    @Test
    fun firstSyncUploadsTheLedgerWithDealsAndReceiptsAndASecondDevicePullsThem() = runBlocking<Unit> {
        val phone = "13707070001"
        val userId = signIn(phone, pro = true)
        val ledger = ledgerWithDeals(userId, "品牌甲", "品牌乙")
        val projects = AppRepositories(context).projectRepository
        val deal = projects.observeProjects(ledger.id).first().first { it.brand == "品牌甲" }
        // A receipt of 600 is attached to the first deal, so the sync has to carry receipts as
        // well.
        projects.saveReceipt(ledger.id, Receipt(ledgerId = ledger.id, projectUuid = deal.projectUuid, amount = 600.0))

        val firstDevice = syncRepository()
        firstDevice.syncNow()
        assertEquals(CloudSyncStatus.Synced, firstDevice.state.value.status)
        // With categories filtered out, one ledger, two projects and one receipt remain.
        assertEquals(listOf("ledger", "project", "project", "receipt"), cloudRecords(phone).filter { it != "category" })

        // A second device: a fresh database under the same account.
        resetAppDatabase()
        val secondDevice = syncRepository()
        secondDevice.syncNow()
        assertEquals(CloudSyncStatus.Synced, secondDevice.state.value.status)
        assertEquals(setOf("品牌甲", "品牌乙"), localBrands(ledger))
        // The receipt arrives linked to the same deal uuid, with its 600 amount.
        val pulled = AppRepositories(context).projectRepository.observeProjectWithReceipts(ledger.id, deal.projectUuid).first()!!
        assertEquals(600.0, pulled.receipts.single().amount, 0.0)
        assertEquals("账本-品牌甲", AppRepositories(context).ledgerRepository.observeLedgers().first().single().name)
    }

    @Test
    fun withoutTheV2EndpointsSyncFallsBackToTheV1DealApi() = runBlocking<Unit> {
        synchronized(server) { server.syncV2Enabled = false }
        val phone = "13707070002"
        val userId = signIn(phone, pro = true)
        // Servers without v2 serve apps upgraded from the pre-ledger version, whose deals sit in the
        // ledger Migration8To9 creates; v1 deals come back into that ledger.
        val app = AppRepositories(context)
        val ledger = Ledger(id = "legacy-self-media", ownerUserId = userId, name = "我的自媒体账本")
        app.ledgerRepository.saveLedger(ledger)
        app.projectRepository.saveProject(ledger.id, Deal(ledgerId = ledger.id, brand = "品牌丙", amount = 1000.0))

        val repository = syncRepository()
        repository.syncNow()
        assertEquals(CloudSyncStatus.Synced, repository.state.value.status)
        // The v1 API stores each deal as a payload string on the stub user, and no v2 records are
        // written.
        val stored = synchronized(server) { server.userByPhone(phone)!!.deals.values.map { it.payload } }
        assertTrue(stored.single().contains("品牌丙"))
        assertTrue(cloudRecords(phone).isEmpty())
        assertEquals(setOf("品牌丙"), localBrands(ledger))
    }

    @Test
    fun manualSyncBacksUpMergesAndReplacesLocalWithTheCloud() = runBlocking<Unit> {
        val phone = "13707070003"
        val userId = signIn(phone, pro = true)
        val first = ledgerWithDeals(userId, "品牌甲")
        // The first device merges its one ledger into the cloud.
        syncRepository().syncMerge()

        // Another device backs up its own ledger only: the cloud gets it, nothing comes down.
        resetAppDatabase()
        val second = ledgerWithDeals(userId, "品牌乙")
        val backup = syncRepository()
        backup.backupOnly()
        assertEquals(CloudSyncStatus.Synced, backup.state.value.status)
        // The cloud now has two ledgers and two projects, one of each per device, while this
        // device's database still lacks the first ledger's deals.
        assertEquals(listOf("ledger", "ledger", "project", "project"), cloudRecords(phone).filter { it != "category" })
        assertEquals(emptySet<String>(), localBrands(first))

        // Merge brings the other device's ledger down and keeps this one (the ViewModel builds a
        // repository for each operation).
        syncRepository().syncMerge()
        assertEquals(setOf("品牌甲"), localBrands(first))
        assertEquals(setOf("品牌乙"), localBrands(second))

        // Remote only (after the user confirms): a local edit not yet synced gives way to the cloud.
        AppRepositories(context).projectRepository.saveProject(second.id, Deal(ledgerId = second.id, brand = "品牌丙"))
        val remoteOnly = syncRepository()
        remoteOnly.replaceLocalWithRemote()
        assertEquals(CloudSyncStatus.Synced, remoteOnly.state.value.status)
        // The unsynced third deal is gone, and both ledgers match the cloud.
        assertEquals(setOf("品牌乙"), localBrands(second))
        assertEquals(setOf("品牌甲"), localBrands(first))
    }

    @Test
    fun aFailedMembershipRequestEndsTheSyncAsFailed() = runBlocking<Unit> {
        val userId = signIn("13707070005", pro = false)
        ledgerWithDeals(userId, "品牌甲")
        // A server that answers every request with 404, the membership request first.
        val db = AppDatabase.getInstance(context)
        val repository = CloudSyncRepository(
            dealRepository = DealRepository(db, db.dealDao(), db.importIssueDao(), db.creatorAccountDao()),
            sessionStore = sessionStore,
            api = HttpCloudSyncApi.create(BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL.trimEnd('/') + "/missing", sessionStore),
            database = db,
        )
        // Both the manual merge and the worker's syncNow are expected to end as Failed, not throw.
        repository.syncMerge()
        assertEquals(CloudSyncStatus.Failed, repository.state.value.status)
        // The worker's path asks for the plan first.
        repository.syncNow()
        assertEquals(CloudSyncStatus.Failed, repository.state.value.status)
    }

    @Test
    fun clearingRemoteDealsKeepsTheLocalOnesForTheNextUpload() = runBlocking<Unit> {
        val phone = "13707070004"
        // A free account here still uploads its projects through syncNow.
        val userId = signIn(phone, pro = false)
        val ledger = ledgerWithDeals(userId, "品牌甲", "品牌乙")
        val repository = syncRepository()
        repository.syncNow()
        assertEquals(listOf("project", "project"), cloudRecords(phone).filter { it == "project" })

        repository.clearRemoteDealsAndKeepLocal()
        // The state is compared whole: Synced, the existing lastSyncedAt and the success message.
        assertEquals(CloudSyncState(CloudSyncStatus.Synced, lastSyncedAt = repository.state.value.lastSyncedAt, message = "云端商单数据已清空，本机数据已保留"), repository.state.value)
        // Project records are removed from the cloud while the local deals stay.
        assertTrue(cloudRecords(phone).none { it == "project" })
        assertEquals(setOf("品牌甲", "品牌乙"), localBrands(ledger))
        // The local deals are pending again, so the next sync uploads them.
        repository.syncNow()
        assertEquals(listOf("project", "project"), cloudRecords(phone).filter { it == "project" })
    }
}
