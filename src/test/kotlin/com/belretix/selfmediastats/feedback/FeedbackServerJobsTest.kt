/*
 * Signs a user in by phone against the stub server and checks that their feedback arrives tied to
 * their account. The content must arrive trimmed and a blank contact must be dropped.
 */
package com.belretix.selfmediastats.feedback

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.belretix.selfmediastats.BuildConfig
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

// Feedback submitted through HttpFeedbackApi.from against the stub server.
@RunWith(RobolectricTestRunner::class)
class FeedbackServerJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val sessionStore = SessionStore(context)
    private val auth = AuthRepository(HttpAuthApi.from(sessionStore)!!, sessionStore)
    private val api = HttpFeedbackApi.from(sessionStore)!!
    /**
     * Shared stub state; every read and write of it below happens inside synchronized(server).
     */
    private val server = StubServer.state

    @Before
    fun serverUp() = runBlocking {
        StubServer.ensureStarted()
        // A zero cooldown lets tests request SMS codes without waiting between requests.
        synchronized(server) { server.smsCooldownSeconds = 0 }
        // Clearing the session makes each test begin signed out.
        sessionStore.clearSession()
    }

    @Test
    fun signedInUserSubmitsTrimmedFeedback() = runBlocking {
        val phone = "13700077101"
        val captcha = auth.createPhoneLoginCaptcha()
        // The captcha answer and the SMS code are read from the server state, not solved or
        // received.
        val answer = synchronized(server) { server.captchaAnswer(captcha.captchaId)!! }
        val challenge = auth.requestPhoneLoginCode(phone, captcha.captchaId, answer)
        val code = synchronized(server) { server.lastSmsCode(phone)!! }
        val session = auth.verifyPhoneLoginCode(phone, challenge.challengeId, code, challenge.requestId!!, "fp", "Pixel")

        val receipt = api.submit(session.accessToken, FeedbackRequest("bug", " 导出表格失败 ", " ", "1.0.0"))
        val stored = synchronized(server) { server.feedback.single { it.id == receipt.id } }
        assertEquals(session.userId, stored.userId)
        assertEquals("导出表格失败", stored.content)
        // A contact made only of spaces is stored as null, not as an empty string.
        assertNull(stored.contact)
        assertEquals("received", receipt.status)
        // A base URL configured with a trailing slash reaches the same endpoint.
        val slashed = HttpFeedbackApi.create(BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL + "/")
        assertEquals("received", slashed.submit(session.accessToken, FeedbackRequest("bug", "再次反馈", "", "1.0.0")).status)
    }
}
