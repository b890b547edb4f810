/*
 * Drives password login, password change and the SMS password reset through the UI against the
 * stub server. beforeStart creates the account by signing in on the stub, clears the local session
 * so the app starts signed out, and sets the account's password on the stub. Each test ends by
 * polling the stub, through passwordMatches, until the server-side password is the new one.
 */
package com.belretix.selfmediastats.ui.account

import androidx.compose.ui.test.onAllNodesWithTag
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Password jobs of an account with the password secret-1, from the app's start signed out. No
 * width/height qualifiers: with them the app never idles while a text field shows (robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
class AccountPasswordUiJobsTest : AccountAppTest() {
    /**
     * Each test has its own phone, so each works on its own account on the shared stub.
     */
    private val phones = mapOf(
        "passwordLoginThenChangePassword" to "15605600061",
        "forgottenPasswordIsResetBySmsCode" to "15605600062",
    )
    private lateinit var phone: String

    override suspend fun beforeStart(test: String) {
        phone = phones.getValue(test)
        // Clearing the local session leaves the account on the stub, so the app starts signed out.
        signedInOnStub(phone).sessionStore.clearSession()
        onStub { userByPhone(phone)!!.setPassword("secret-1") }
    }

    /**
     * Reads the stub's own record, so the test checks the password the server holds, not the app's
     * state.
     */
    private fun passwordMatches(password: String) = onStub { userByPhone(phone)!!.passwordMatches(password) }

    private fun openPasswordSheet() {
        tapText("去登录")
        tapTag("default_login_password")
        awaitTag("password_login_account")
    }

    @Test
    fun passwordLoginThenChangePassword() {
        // A wrong password shows the server's answer; the right one opens the app.
        openPasswordSheet()
        typeInTag("password_login_account", phone)
        typeInTag("password_login_password", "wrong-99")
        // The agreement is accepted before the first submit.
        agree("password_login_agreement_checkbox")
        tapTag("password_login_submit")
        // The wrong password yields the message node; the same sheet is then reused with the right
        // password.
        awaitTag("default_login_password_message")
        typeInTag("password_login_password", "secret-1")
        tapTag("password_login_submit")
        awaitTag("bottom_nav_Mine")

        tapTag("bottom_nav_Mine")
        tapTag("personal_center_profile")
        tapText("修改密码")
        typeInTag("change_password_current", "secret-1")
        typeInTag("change_password_new", "secret-2")
        typeInTag("change_password_confirmation", "secret-2")
        tapTag("change_password_submit")
        // Polls because the change reaches the stub after the submit returns.
        awaitUntil { passwordMatches("secret-2") }
    }

    @Test
    fun forgottenPasswordIsResetBySmsCode() {
        openPasswordSheet()
        agree("password_login_agreement_checkbox")
        tapText("忘记密码")
        // The captcha id appears only after the reset flow has fetched it, and the answer is read
        // from the stub with that id.
        awaitUntil { auth.passwordResetState.value.captchaId.isNotBlank() }
        typeInTag("password_reset_phone", phone)
        typeInTag("password_reset_captcha", onStub { captchaAnswer(auth.passwordResetState.value.captchaId)!! })
        tapTag("password_reset_request_code")
        awaitTag("password_reset_code")
        // The SMS code is the stub's last one for this phone.
        typeInTag("password_reset_code", onStub { lastSmsCode(phone)!! })
        tapTag("password_reset_verify_code")
        typeInTag("password_reset_new_password", "reset-99")
        typeInTag("password_reset_confirmation", "reset-99")
        tapTag("password_reset_complete")
        // The reset flow closes once the app has also cleared its local session.
        awaitUntil { passwordMatches("reset-99") && compose.onAllNodesWithTag("password_reset_complete").fetchSemanticsNodes().isEmpty() }
    }
}
