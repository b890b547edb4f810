package com.belretix.selfmediastats.ui.account

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.account.LoginPromptStore
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.SelfMediaStatsApplication
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.sync.HttpPatchAllowance
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.ui.AuthFlowViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The account jobs from the app's start against the stub server, with a guest ledger on the device. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AccountUiJobsTest {
    private val app = ApplicationProvider.getApplicationContext<SelfMediaStatsApplication>()
    private val guestLedger = Ledger(name = "本机账本")

    private val host = object : ExternalResource() {
        override fun before() = runBlocking {
            for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            WorkManager.initialize(app, Configuration.Builder().setExecutor { }.build())
            StubServer.ensureStarted()
            HttpPatchAllowance.install()
            onStub { smsCooldownSeconds = 0 }
            SessionStore(app).clearSession()
            app.ledgerRepository.saveLedger(guestLedger)
        }

        /** The session and login-prompt stores outlive the test in this process: leave them as a fresh install has them. */
        override fun after() = runBlocking {
            LoginPromptStore(app).let { it.completeLogin(it.explicitForceLoginGeneration.first()) }
            SessionStore(app).clearSession()
            resetAppDatabase()
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)


    private val auth get() = ViewModelProvider(compose.activity)[AuthFlowViewModel::class.java]

    private fun awaitUntil(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun awaitTag(tag: String) = awaitUntil { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    private fun awaitText(text: String) = awaitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun agree(checkboxTag: String) {
        if (!auth.defaultAuthState.value.termsAccepted) compose.onNodeWithTag(checkboxTag).performClick()
    }

    private fun smsLogin(phone: String) {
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

    private fun openAccountSettings() {
        compose.onNodeWithTag("bottom_nav_Mine").performClick()
        awaitTag("personal_center_profile")
        compose.onNodeWithTag("personal_center_profile").performClick()
        awaitTag("account_settings_nickname")
    }

    @Test
    fun smsLoginNicknameAndLogoutKeepingTheLocalLedger() {
        val phone = "15605600041"
        // Local mode: 去登录 opens the login gate; a wrong SMS code shows the app's message.
        smsLogin(phone)
        val code = onStub { lastSmsCode(phone)!! }
        compose.onNodeWithTag("phone_login_code").performTextInput(if (code == "000000") "111111" else "000000")
        compose.onNodeWithTag("phone_login_submit").performClick()
        awaitTag("default_login_phone_message")
        compose.onNodeWithTag("phone_login_code").performTextReplacement(code)
        compose.onNodeWithTag("phone_login_submit").performClick()
        awaitTag("bottom_nav_Mine")

        // Nickname saved on the server.
        openAccountSettings()
        compose.onNodeWithTag("account_settings_nickname").performTextReplacement("小芝麻")
        compose.onNodeWithTag("account_settings_nickname_save").performClick()
        awaitUntil { onStub { userByPhone(phone)!!.nickname } == "小芝麻" }

        // Logout: the login gate again, the device's ledger kept.
        compose.onNodeWithTag("account_settings_logout").performClick()
        compose.onNode(hasText("退出登录") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        awaitTag("default_login_entry")
        assertTrue(runBlocking { app.ledgerRepository.observeLedgers().first() }.any { it.id == guestLedger.id })
    }
}
