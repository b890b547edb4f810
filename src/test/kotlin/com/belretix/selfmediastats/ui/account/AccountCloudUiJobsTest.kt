/*
 * Drives the account center and the post-login prompt through the UI against the stub server. For
 * each test, beforeStart signs the phone in on the stub and places a membership order. It then
 * saves and backs up a cloud ledger with deal 云端品牌, and wipes the local database so the ledger
 * lives only in the cloud. The post-login test then signs out and leaves the device empty. The
 * others mark the order paid and start with a current device ledger. Results are read as the
 * device's brands per ledger name and as the stub's active deal count.
 */
package com.belretix.selfmediastats.ui.account

import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.AppRepositories
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.sync.CloudSyncRepository
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.activeDealCount

/**
 * Cloud jobs of an account whose ledger 「云端账本」 (deal 云端品牌) another device backed up:
 * the post-login check on an empty device, and, signed in over a device ledger with deal 本机品牌,
 * the manual sync strategies and clearing the cloud deals.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AccountCloudUiJobsTest : AccountAppTest() {
    /**
     * Each test uses its own account on the shared stub server. getValue throws for a test name
     * missing from the map.
     */
    private val phones = mapOf(
        "postLoginCheckOffersTheCloudLedgerAndRestoresItAfterTheUpgrade" to "15605600051",
        "manualSyncMergesWithTheCloudThenTheCloudDealsAreCleared" to "15605600052",
        "manualSyncWithCloudOnlyReplacesTheDeviceLedgerAfterItsConfirm" to "15605600053",
    )
    private lateinit var phone: String

    override suspend fun beforeStart(test: String) {
        phone = phones.getValue(test)
        val user = signedInOnStub(phone)
        // The order stays unpaid until markPaid, which lets the post-login test see the cloud
        // ledger offered behind an upgrade.
        user.api.createOrder(MembershipProductId.ProMonth, PaymentProviderId.Alipay, "order-$phone")
        val repositories = AppRepositories(app)
        val cloudLedger = Ledger(ownerUserId = user.userId, name = "云端账本")
        repositories.ledgerRepository.saveLedger(cloudLedger)
        repositories.projectRepository.saveProject(cloudLedger.id, Deal(ledgerId = cloudLedger.id, brand = "云端品牌", amount = 1000.0))
        val db = AppDatabase.getInstance(app)
        // backupOnly uploads the ledger just saved locally, so the stub holds 云端账本 with its one
        // deal.
        CloudSyncRepository(DealRepository(db, db.dealDao(), db.importIssueDao(), db.creatorAccountDao()), user.sessionStore, user.api, db)
            .backupOnly()
        // After the reset the cloud ledger exists only on the stub.
        resetAppDatabase()
        if (test.startsWith("postLogin")) {
            // Signed out with an empty database, the app starts on ledger creation, and the test
            // then signs in.
            user.sessionStore.clearSession()
            return
        }
        // The manual-sync tests start as Pro with the 本机账本 ledger current.
        markPaid()
        val deviceLedger = Ledger(ownerUserId = user.userId, name = "本机账本")
        AppRepositories(app).ledgerRepository.saveLedger(deviceLedger)
        AppRepositories(app).projectRepository.saveProject(deviceLedger.id, Deal(ledgerId = deviceLedger.id, brand = "本机品牌", amount = 500.0))
        app.preferences.setCurrentLedgerId(deviceLedger.id)
    }

    /** Test code plays the payment provider: the account's order is paid, so it is Pro. */
    private fun markPaid() = onStub { orders.first { it.userId == userByPhone(phone)!!.id }.apply { status = "paid"; paidAt = now() } }

    /**
     * Maps each device ledger's name to its brands from the first emissions. Two ledgers with the
     * same name would collapse into one entry.
     */
    private fun deviceBrands() = runBlocking {
        val repositories = AppRepositories(app)
        repositories.ledgerRepository.observeLedgers().first()
            .associate { ledger -> ledger.name to repositories.projectRepository.observeProjects(ledger.id).first().map { it.brand }.toSet() }
    }

    private fun cloudDealCount() = onStub { activeDealCount(userByPhone(phone)!!) }

    private fun openAccountCenter() {
        tapTag("bottom_nav_Mine")
        tapText("设置")
        tapText("账号与同步")
        // Returns only once the sync button is on screen.
        awaitText("立即同步")
    }

    @Test
    fun postLoginCheckOffersTheCloudLedgerAndRestoresItAfterTheUpgrade() {
        // A free account on an empty device: the user leaves the ledger creation screen the empty
        // device opens with, signs in, and the check offers the cloud ledger behind an upgrade.
        awaitTag("ledger_creation_screen")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        smsLoginWithCode(phone)
        awaitTag("post_login_restore_prompt")
        // The prompt counts the single deal backed up in beforeStart.
        awaitText("1 条商单记录", substring = true)
        // Paying between the prompt and the tap lets the upgrade button go on to the restore.
        markPaid()
        tapText("升级 Pro 并恢复")
        awaitUntil { deviceBrands() == mapOf("云端账本" to setOf("云端品牌")) }
    }

    @Test
    fun manualSyncMergesWithTheCloudThenTheCloudDealsAreCleared() {
        openAccountCenter()
        tapText("立即同步")
        tapInDialog("仅用云端")
        // Cancelling the cloud-only confirmation leaves everything as it was before the merge is
        // tried.
        tapInDialog("取消")
        tapText("立即同步")
        tapInDialog("合并同步")
        awaitText("云同步完成")
        assertEquals(mapOf("云端账本" to setOf("云端品牌"), "本机账本" to setOf("本机品牌")), deviceBrands())
        // After the merge the cloud holds both deals: 云端品牌 and 本机品牌.
        assertEquals(2, cloudDealCount())

        tapText("清空云端商单")
        tapInDialog("确认清空")
        awaitUntil { cloudDealCount() == 0 }
        // Clearing removes cloud deals only; both device ledgers keep their deals.
        assertEquals(mapOf("云端账本" to setOf("云端品牌"), "本机账本" to setOf("本机品牌")), deviceBrands())
    }

    @Test
    fun manualSyncWithCloudOnlyReplacesTheDeviceLedgerAfterItsConfirm() {
        openAccountCenter()
        tapText("立即同步")
        tapInDialog("仅用云端")
        tapInDialog("确认使用云端")
        // After the confirmation the device ledger is gone and only the restored cloud ledger
        // remains, while the cloud keeps its one deal.
        awaitUntil { deviceBrands() == mapOf("云端账本" to setOf("云端品牌")) }
        assertEquals(1, cloudDealCount())
    }
}
