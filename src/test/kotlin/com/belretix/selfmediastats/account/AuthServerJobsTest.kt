/*
 * Runs each account job end to end against the stub server, through the same SessionStore,
 * HttpAuthApi and AuthRepository wiring in every test. Verification codes and captcha answers are
 * read straight from the stub's state under its lock, so the flows complete without user input.
 * Each test uses its own phone number so accounts from different tests do not collide. The session
 * store is cleared before each test, so checks on the stored session start from nothing.
 */
package com.belretix.selfmediastats.account

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.belretix.selfmediastats.BuildConfig
import com.belretix.selfmediastats.network.UserFacingHttpException
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

// The account jobs against the stub server on BuildConfig's base URL.
@RunWith(RobolectricTestRunner::class)
class AuthServerJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val sessionStore = SessionStore(context)
    /**
     * HttpAuthApi.from gives a nullable API, and the double bang makes a missing one fail as soon
     * as the test class is built.
     */
    private val api = HttpAuthApi.from(sessionStore)!!
    private val repository = AuthRepository(api, sessionStore)
    private val server = StubServer.state

    @Before
    fun serverUp() = runBlocking {
        StubServer.ensureStarted()
        // A zero cooldown lets one test request several SMS codes in a row. The stub state is
        // changed only under its lock, as every access to it here is.
        synchronized(server) { server.smsCooldownSeconds = 0 }
        sessionStore.clearSession()
    }

    /**
     * Both helpers read the stub's record of what it issued, and the double bang fails the test at
     * once if nothing was recorded.
     */
    private fun smsCode(phone: String) = synchronized(server) { server.lastSmsCode(phone)!! }
    private fun answer(captcha: GraphicCaptcha) = synchronized(server) { server.captchaAnswer(captcha.captchaId)!! }

    /**
     * Runs the block, requires it to throw UserFacingHttpException and returns the text the user
     * would see.
     */
    private fun shownMessage(block: suspend () -> Unit): String =
        assertThrows(UserFacingHttpException::class.java) { runBlocking { block() } }.message!!

    /**
     * Full registration runs captcha, SMS request, SMS check, then completion with the token from
     * the check; each step needs the id or token the previous step returned.
     */
    private suspend fun register(phone: String, password: String): UserSession {
        val captcha = repository.createRegistrationCaptcha()
        val challenge = repository.requestRegistrationCode(phone, captcha.captchaId, answer(captcha))
        val verified = repository.verifyRegistrationCode(phone, challenge.challengeId, smsCode(phone))
        return repository.completeRegistration(phone, password, verified.registrationToken, "fp", "Pixel")
    }

    @Test
    fun smsLoginWithCaptchaStoresTheSessionAndAWrongCodeIsRefused() = runBlocking {
        val phone = "15805800001"
        val captcha = repository.createPhoneLoginCaptcha()
        val challenge = repository.requestPhoneLoginCode(phone, captcha.captchaId, answer(captcha))
        // Picks a code that is sure to differ from the one sent, whatever six digits the stub
        // chose.
        val wrong = if (smsCode(phone) == "000000") "111111" else "000000"
        assertEquals("短信验证码错误或已过期，请重新获取", shownMessage {
            repository.verifyPhoneLoginCode(phone, challenge.challengeId, wrong, challenge.requestId!!, "fp", "Pixel")
        })
        assertNull(sessionStore.readSession())

        val session = repository.verifyPhoneLoginCode(
            phone, challenge.challengeId, smsCode(phone), challenge.requestId!!, "fp", "Pixel",
        )
        assertEquals(phone, session.phone)
        assertEquals(session, sessionStore.readSession())
    }

    @Test
    fun passwordLoginAfterRegisteringAndAWrongPasswordIsRefused() = runBlocking {
        val phone = "15805800002"
        val registered = register(phone, "secret-1")
        // Registration signs the user in, so the session is cleared here to make the login below
        // the one that stores it.
        sessionStore.clearSession()
        assertEquals("手机号或密码错误，请重新输入", shownMessage {
            repository.loginWithPassword(phone, "secret-2", "fp", "Pixel")
        })
        assertNull(sessionStore.readSession())

        val session = repository.loginWithPassword(phone, "secret-1", "fp", "Pixel")
        assertEquals(registered.userId, session.userId)
        assertEquals(session, sessionStore.readSession())
    }

    @Test
    fun forgottenPasswordIsResetThenTheNewPasswordLogsIn() = runBlocking {
        val phone = "15805800003"
        val userId = register(phone, "secret-1").userId
        val captcha = repository.createPasswordResetCaptcha()
        val challenge = repository.requestPasswordResetCode(phone, captcha.captchaId, answer(captcha))
        val verified = repository.verifyPasswordResetCode(phone, challenge.challengeId, smsCode(phone))
        assertFalse(repository.completePasswordReset(phone, verified.passwordResetToken, "secret-2").cleanupPending)
        assertNull(sessionStore.readSession())

        assertEquals(userId, repository.loginWithPassword(phone, "secret-2", "fp", "Pixel").userId)
    }

    @Test
    fun signedInUserChangesThePassword() = runBlocking {
        val phone = "15805800004"
        val userId = register(phone, "secret-1").userId
        // The account screen hands the stored session's access token to the auth API.
        api.changePassword(sessionStore.readSession()!!.accessToken, "secret-1", "secret-2")

        // Once changed, the old password is refused with the same message as any wrong one.
        assertEquals("手机号或密码错误，请重新输入", shownMessage {
            repository.loginWithPassword(phone, "secret-1", "fp", "Pixel")
        })
        assertEquals(userId, repository.loginWithPassword(phone, "secret-2", "fp", "Pixel").userId)
    }

    @Test
    fun rebindingThePhoneReplacesTheStoredSession() = runBlocking {
        val before = register("15805800005", "secret-1")
        val newPhone = "15805800015"
        val challenge = repository.requestPhoneRebindCode("secret-1", newPhone)
        val after = repository.confirmPhoneRebind(newPhone, challenge.challengeId, smsCode(newPhone))

        assertEquals(before.userId, after.userId)
        assertEquals(newPhone, after.phone)
        // Rebinding issues new tokens, and the repository stores the new session in place of the
        // old one.
        assertNotEquals(before.accessToken, after.accessToken)
        assertEquals(after, sessionStore.readSession())
    }

    @Test
    fun deletingTheAccountClearsTheLocalSession() = runBlocking {
        val phone = "15805800006"
        register(phone, "secret-1")
        val challenge = repository.requestAccountDeletionCode()
        assertFalse(repository.deleteAccount(challenge.challengeId, smsCode(phone)).cleanupPending)

        assertNull(sessionStore.readSession())
        // Deletion is checked on both sides: the stub no longer knows the phone.
        assertNull(synchronized(server) { server.userByPhone(phone) })
    }

    @Test
    fun logoutRevokesTheSessionOnTheServer() = runBlocking {
        val session = register("15805800007", "secret-1")
        repository.logout()

        assertNull(sessionStore.readSession())
        assertTrue(sessionStore.readPendingLogouts().isEmpty())
        assertTrue(synchronized(server) { server.sessions.single { it.userId == session.userId }.revoked })
    }

    @Test
    fun logoutLeftPendingWhileOfflineIsSentOnceTheServerAnswers() = runBlocking {
        val session = register("15805800008", "secret-1")
        // Binding port 0 takes a free port, and closing it at once leaves a port nothing listens
        // on, so the logout below cannot reach any server.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The offline logout queues the user's refresh token as a pending logout.
        AuthRepository(HttpAuthApi.create("http://127.0.0.1:$closedPort/api"), sessionStore).logout()
        assertEquals(listOf(PendingLogout(session.userId, session.refreshToken)), sessionStore.readPendingLogouts())

        // What the app runs when it observes pending logouts.
        repository.retryPendingLogouts()
        assertTrue(sessionStore.readPendingLogouts().isEmpty())
        // The retry runs through the repository that reaches the stub, so the queued token is
        // revoked there.
        assertTrue(synchronized(server) { server.sessions.single { it.userId == session.userId }.revoked })
    }

    @Test
    fun aBaseUrlEndingInASlashReachesTheSameServer() = runBlocking {
        // The same base URL with a trailing slash must still build working request paths.
        val slashed = AuthRepository(HttpAuthApi.create(BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL + "/"), sessionStore)
        assertTrue(slashed.createPhoneLoginCaptcha().captchaId.isNotBlank())
    }
}
