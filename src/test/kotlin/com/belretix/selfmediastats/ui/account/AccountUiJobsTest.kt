package com.belretix.selfmediastats.ui.account

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.sync.onStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The account jobs from the app's start against the stub server, with a guest ledger on the device. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AccountUiJobsTest : AccountAppTest() {
    private val guestLedger = Ledger(name = "本机账本")

    override suspend fun beforeStart(test: String) = app.ledgerRepository.saveLedger(guestLedger)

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
