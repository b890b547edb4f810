/*
 * Checks that auth error bodies are reduced to known codes before anything is shown. A recognised
 * server message or code becomes the app's own Chinese text. Anything else gives an empty string,
 * so the exception falls back to its generic message.
 */
package com.belretix.selfmediastats.account

import com.belretix.selfmediastats.network.UserFacingHttpException
import com.belretix.selfmediastats.network.isRejectedAccountPassword
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthErrorMessagesTest {
    // What HttpAuthApi throws for an error response.
    private fun shown(status: Int, body: String) =
        UserFacingHttpException(status, sanitizeAuthErrorResponse(body), "账号操作失败，请稍后重试")

    @Test
    fun serverErrorsAreReducedToSafeCodesAndTheAppsOwnMessages() {
        val wrongPassword = shown(401, """{"message":"Invalid phone or password for user 42"}""")
        assertEquals("手机号或密码错误，请重新输入", wrongPassword.message)
        assertTrue(wrongPassword.isRejectedAccountPassword())
        assertEquals("手机号或密码错误，请重新输入", shown(400, """{"message":"手机号或密码错误"}""").message)
        // Spaces around the code do not stop the match.
        assertEquals("操作过于频繁，请稍后再试", shown(400, """{"code":" sms_rate_limited "}""").message)
        // Unlisted codes, unknown text and non-JSON bodies never reach the user.
        assertEquals("", sanitizeAuthErrorResponse("""{"code":"DB_ERROR","message":"Invalid phone or password"}"""))
        assertEquals("账号操作失败，请稍后重试", shown(400, "stack trace at db.query()").message)
    }
}
