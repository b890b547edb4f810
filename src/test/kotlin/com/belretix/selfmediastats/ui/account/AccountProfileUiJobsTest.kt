/*
 * Drives three profile changes for a signed-in user through the UI and checks each result in the
 * stub server's records. The phone that each test uses comes from the map. Before the activity
 * starts, beforeStart signs that phone in on the stub and sets its password. The test then walks
 * to account settings and waits on stub state. Every tap and text entry first waits for its node,
 * and those waits pump the main looper.
 */
package com.belretix.selfmediastats.ui.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Profile jobs of a signed-in account (password secret-1), from the app's start: rebind the phone,
 * delete the account, pick, crop and upload an avatar. No width/height qualifiers (robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
class AccountProfileUiJobsTest : AccountAppTest() {
    /**
     * Gives each test its own stub user. getValue throws for any test that has no entry here, so a
     * new test must add one.
     */
    private val phones = mapOf(
        "rebindPhoneMovesTheAccountToTheNewPhone" to "15605600071",
        "accountDeletionRemovesTheUserAndSignsOut" to "15605600072",
        "pickedAvatarIsCroppedAndUploaded" to "15605600073",
    )
    private lateinit var phone: String
    private lateinit var userId: String

    /**
     * The host rule calls this with the running method's name, before the activity exists.
     */
    override suspend fun beforeStart(test: String) {
        phone = phones.getValue(test)
        // The user id is recorded so that the rebind test can check that the same user, not a new
        // one, now owns the new phone.
        userId = signedInOnStub(phone).userId
        onStub { userByPhone(phone)!!.setPassword("secret-1") }
    }

    /**
     * Returns once the nickname field is composed, which marks the settings screen as open.
     */
    private fun openAccountSettingsScreen() {
        tapTag("bottom_nav_Mine")
        tapTag("personal_center_profile")
        awaitTag("account_settings_nickname")
    }

    /** Types [text] once the field takes input (it is disabled while its code request runs). */
    private fun typeWhenEnabled(tag: String, text: () -> String) {
        // Matching the tag and enabled together keeps the wait going while the field is composed
        // but disabled. The text is a lambda, so the stub's code is read only after the field
        // enables.
        awaitUntil { compose.onAllNodes(hasTestTag(tag) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        typeInTag(tag, text())
    }

    @Test
    fun rebindPhoneMovesTheAccountToTheNewPhone() {
        val newPhone = "15605600079"
        openAccountSettingsScreen()
        tapText("换绑手机号")
        // The password field has no tag, so it is found by its placeholder text together with a
        // SetText action.
        val password = hasSetTextAction() and hasText("请输入当前密码")
        awaitUntil { compose.onAllNodes(password).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(password).performTextReplacement("secret-1")
        typeInTag("account_rebind_phone", newPhone)
        tapTag("account_rebind_request")
        // Reads the code sent to the new phone, which is the number the request went to.
        typeWhenEnabled("account_rebind_code") { onStub { lastSmsCode(newPhone)!! } }
        tapTag("account_rebind_confirm")
        // Passes once the stub maps the new phone to the user id recorded in beforeStart.
        awaitUntil { onStub { userByPhone(newPhone)?.id } == userId }
    }

    @Test
    fun accountDeletionRemovesTheUserAndSignsOut() {
        openAccountSettingsScreen()
        // This class sets no screen qualifiers, so the delete entry can lie below the fold. It is
        // scrolled into composition through the first vertically scrollable node.
        compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .onFirst().performScrollToNode(hasTestTag("account_settings_delete"))
        tapTag("account_settings_delete")
        tapInDialog("继续注销")
        typeWhenEnabled("account_deletion_code") { onStub { lastSmsCode(phone)!! } }
        tapTag("account_deletion_confirm")
        // Passes once the stub no longer holds the user under its id.
        awaitUntil { onStub { users[userId] } == null }
        awaitTag("default_login_other_phone")
    }

    @Test
    fun pickedAvatarIsCroppedAndUploaded() {
        val png = File(app.cacheDir, "picked-avatar.png")
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png)
        val uri = Uri.parse("content://com.belretix.selfmediastats.test/picked-avatar.png")
        // The shadow resolver serves the PNG file for this content URI, so the app reads real
        // image bytes from the picked URI.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        openAccountSettingsScreen()
        tapText("头像")
        val activity = shadowOf(compose.activity)
        awaitUntil { activity.peekNextStartedActivityForResult() != null }
        // Answers the launch that was just recorded, for its own intent, with RESULT_OK and the
        // URI as data, as a picker would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        tapTag("avatar_crop_confirm")
        awaitUntil { onStub { userByPhone(phone)!!.avatar } != null }
    }
}
