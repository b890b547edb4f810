package com.belretix.selfmediastats.ui.account

import android.os.Looper
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.SelfMediaStatsApplication
import com.belretix.selfmediastats.account.LoginPromptStore
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.sync.HttpPatchAllowance
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.ui.AuthFlowViewModel
import com.belretix.selfmediastats.ui.SelfMediaStatsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app from its start against the stub server, signed out unless [beforeStart] signs in.
 * Stores and the stub are touched with runBlocking only here, outside the activity's life.
 */
abstract class AccountAppTest {
    protected val app = ApplicationProvider.getApplicationContext<SelfMediaStatsApplication>()
    private val testName = TestName()

    /** Runs before the activity starts for the named test (signed out, the stub up). */
    protected open suspend fun beforeStart(test: String) = Unit

    private val host = object : ExternalResource() {
        override fun before() = whilePumpingMainLooper {
            for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            WorkManager.initialize(app, Configuration.Builder().setExecutor { }.build())
            StubServer.ensureStarted()
            HttpPatchAllowance.install()
            onStub { smsCooldownSeconds = 0 }
            SessionStore(app).clearSession()
            beforeStart(testName.methodName)
        }

        /**
         * The session and login-prompt stores outlive the test in this process: leave them as a fresh install has them.
         * Work the app began just before the test ended (a reply still on its way, then a store edit that runs on the
         * main thread) gets a moment to finish first: Robolectric clears the main looper after the test, and an edit
         * dropped there would hold every later edit of its store.
         */
        override fun after() {
            whilePumpingMainLooper { delay(300) }
            whilePumpingMainLooper {
                LoginPromptStore(app).let { it.completeLogin(it.explicitForceLoginGeneration.first()) }
                SessionStore(app).clearSession()
                resetAppDatabase()
            }
        }
    }

    protected val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testName).around(host).around(compose)

    internal val auth get() = ViewModelProvider(compose.activity)[AuthFlowViewModel::class.java]

    protected fun awaitUntil(condition: () -> Boolean) = try {
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()
        }
    } catch (timeout: ComposeTimeoutException) {
        println(compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.joinToString(" | "))
        println(ViewModelProvider(compose.activity)[SelfMediaStatsViewModel::class.java].uiState.value.accountSync)
        throw timeout
    }

    protected fun awaitTag(tag: String) = awaitUntil { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    protected fun awaitText(text: String, substring: Boolean = false) =
        awaitUntil { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    protected fun tapText(text: String) {
        awaitText(text)
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    protected fun tapTag(tag: String) {
        awaitTag(tag)
        compose.onNodeWithTag(tag).performSemanticsAction(SemanticsActions.OnClick)
    }

    protected fun typeInTag(tag: String, text: String) {
        awaitTag(tag)
        compose.onNodeWithTag(tag).performTextReplacement(text)
    }

    protected fun tapInDialog(text: String) {
        val button = hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())
        awaitUntil { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(button).performSemanticsAction(SemanticsActions.OnClick)
    }

    protected fun agree(checkboxTag: String) {
        if (!auth.defaultAuthState.value.termsAccepted) compose.onNodeWithTag(checkboxTag).performClick()
    }

    /** From local mode: 去登录 › 其他手机号, the captcha answered, up to the SMS code field. */
    protected fun smsLogin(phone: String) {
        awaitText("去登录")
        compose.onNodeWithText("去登录").performClick()
        awaitTag("default_login_other_phone")
        compose.onNodeWithTag("default_login_other_phone").performClick()
        awaitUntil { auth.captchaImage.value.isNotBlank() }
        compose.onNodeWithTag("phone_login_phone").performTextInput(phone)
        compose.onNodeWithTag("phone_login_captcha").performTextInput(onStub { captchaAnswer(auth.captchaId.value)!! })
        agree("phone_login_agreement_checkbox")
        compose.onNodeWithTag("phone_login_request_code").performClick()
        awaitTag("phone_login_code")
    }

    /** [smsLogin] with the code the stub sent. */
    protected fun smsLoginWithCode(phone: String) {
        smsLogin(phone)
        compose.onNodeWithTag("phone_login_code").performTextInput(onStub { lastSmsCode(phone)!! })
        compose.onNodeWithTag("phone_login_submit").performClick()
    }

    protected fun openAccountSettings() {
        compose.onNodeWithTag("bottom_nav_Mine").performClick()
        awaitTag("personal_center_profile")
        compose.onNodeWithTag("personal_center_profile").performClick()
        awaitTag("account_settings_nickname")
    }
}
