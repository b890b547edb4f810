package com.belretix.selfmediastats.ui.mine

import android.app.Activity
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.SelfMediaStatsApplication
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.security.AppLockStore
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app as its host starts it (WorkManager initialised, the server up), driven from the Mine tab.
 * [beforeStart] runs before the activity is created.
 */
abstract class MineAppTest {
    protected val app: SelfMediaStatsApplication get() = ApplicationProvider.getApplicationContext()

    protected open fun beforeStart() = Unit

    private val host = object : ExternalResource() {
        override fun before() {
            for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            WorkManager.initialize(ApplicationProvider.getApplicationContext<Context>(), Configuration.Builder().build())
            StubServer.ensureStarted()
            beforeStart()
        }

        /** Runs once the activity is gone; the session and preference stores outlive the test in this process. */
        override fun after() = whilePumpingMainLooper {
            SessionStore(app).clearSession()
            app.preferences.setCurrentLedgerId(null)
            app.preferences.setPrivacyModeEnabled(false)
            AppLockStore(app).let { it.saveConfig(it.readConfig().copy(enabled = false)) }
            resetAppDatabase()
        }
    }
    protected val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * Waits for [condition] while the app's clock and main looper move on. The clock is driven by
     * hand: a focused text field's cursor blinks forever, so the app is never idle on its own.
     */
    protected fun until(condition: () -> Boolean) {
        compose.mainClock.autoAdvance = false
        try {
            compose.waitUntil(10_000) {
                compose.mainClock.advanceTimeBy(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                condition()
            }
        } catch (timeout: ComposeTimeoutException) {
            println(compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.joinToString(" | "))
            throw timeout
        }
    }

    protected fun shows(matcher: SemanticsMatcher) = compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    protected fun shows(text: String) = shows(hasText(text))

    /**
     * Scrolls every vertical list that reaches further down by a step (rows not composed yet lie
     * below on the small default screen); always false, so a wait goes on checking.
     */
    protected fun scrolledOn(): Boolean {
        val lists = compose.onAllNodes(hasScrollAction() and SemanticsMatcher("scrolls further down") { node ->
            node.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)?.let { it.value() < it.maxValue() } == true
        })
        lists.fetchSemanticsNodes().indices.forEach { index ->
            runCatching { lists[index].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 300f) } }
        }
        return false
    }

    /**
     * Taps the first node that matches (or the first clickable node inside it), once it shows; a
     * dialog's button when [inDialog]. The click goes through the node's action: on the small
     * default screen a row may lie under the bottom bar.
     */
    protected fun tap(matcher: SemanticsMatcher, inDialog: Boolean = false) {
        val node = if (inDialog) matcher and hasAnyAncestor(isDialog()) else matcher
        val target = hasClickAction() and (node or hasAnyAncestor(node))
        until { compose.onAllNodes(target).fetchSemanticsNodes().isNotEmpty() || scrolledOn() }
        compose.onAllNodes(target).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        until { true }
    }

    protected fun tap(text: String, inDialog: Boolean = false) = tap(hasText(text), inDialog)
    protected fun tapTag(tag: String) = tap(hasTestTag(tag))
    protected fun back() = tap(SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf("返回")))

    /** Types into the text field that is or lies inside [matcher] (the dialog's own when none is given). */
    protected fun type(value: String, matcher: SemanticsMatcher = hasAnyAncestor(isDialog())) {
        val field = hasSetTextAction() and (matcher or hasAnyAncestor(matcher))
        until { shows(field) || scrolledOn() }
        compose.onAllNodes(field).onFirst().performTextReplacement(value)
    }

    protected fun openMine() {
        tapTag("bottom_nav_Mine")
        until { shows(hasTestTag("personal_center_screen")) }
    }

    protected fun seedLedger(name: String, template: LedgerTemplate): Ledger = runBlocking {
        Ledger(name = name, template = template.storageValue).also {
            app.ledgerRepository.saveLedger(it)
            app.preferences.setCurrentLedgerId(it.id)
        }
    }

    /**
     * Signs in a Creator Pro account (the test pays its order on the stub server; the app finds the
     * benefit there) whose current ledger 接单账本 holds one deal.
     */
    protected suspend fun signInAsProWithLedger(): Ledger {
        val user = signedInOnStub("13605800001")
        val order = user.api.createOrder(MembershipProductId.ProMonth, PaymentProviderId.Alipay, UUID.randomUUID().toString())
        onStub { orders.single { it.id == order.id }.apply { status = "paid"; paidAt = now() } }
        val ledger = Ledger(name = "接单账本", template = LedgerTemplate.General.storageValue, ownerUserId = user.userId)
        app.ledgerRepository.saveLedger(ledger)
        app.preferences.setCurrentLedgerId(ledger.id)
        app.projectRepository.saveProject(ledger.id, Deal(ledgerId = ledger.id, brand = "甲公司", amount = 8000.0))
        return ledger
    }

    /** Opens the Mine tab once the membership center has read the Pro benefit from the server. */
    protected fun openMineAsPro() {
        openMine()
        tap(hasText("升级权益") or hasText("查看权益"))
        back()
        until { shows("查看权益") }
    }

    /** A document the system picker hands over; the test plays its provider with a file. */
    protected fun documentUri(name: String): Uri {
        val file = File(app.cacheDir, name)
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/" + Uri.encode("primary:$name"))
        shadowOf(app.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /** Answers the file picker the app opened with [uri]; returns the picker's action. */
    protected fun answerPicker(uri: Uri): String {
        val activity = shadowOf(compose.activity)
        lateinit var started: Intent
        until { activity.peekNextStartedActivityForResult() != null }
        started = activity.nextStartedActivityForResult.intent
        activity.receiveResult(started, Activity.RESULT_OK, Intent().setData(uri))
        until { true }
        return started.action.orEmpty()
    }
}
