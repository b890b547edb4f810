/*
 * Routes account flows between AuthApi and local session storage, which it reaches only through
 * injected suspend callbacks. Sign-in flows call the API and save the returned session only after
 * that call succeeds, so a failed request stores nothing. Flows that act on the signed-in account
 * first read a SessionLease and use its access token. Rebind and deletion then pass that lease
 * back to storage callbacks whose Boolean result decides whether the flow goes on. Logout queues
 * the session as a PendingLogout before any network call, then drains the whole queue. An entry is
 * removed only after the server accepts it or answers 401.
 */
package com.belretix.selfmediastats.account

import com.belretix.selfmediastats.network.UserFacingHttpException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Number of tries DeleteAccountBlock gives each of its two local steps: invalidating the deleted
 * user's session, then clearing it.
 */
internal const val ACCOUNT_DELETION_CLEAR_ATTEMPTS = 2
/**
 * Number of remote deleteAccount calls DeleteAccountBlock makes. Only an IOException leads to
 * another call.
 */
internal const val ACCOUNT_DELETION_REMOTE_ATTEMPTS = 2
/**
 * Number of clearInvalidatedSession calls PasswordResetCleanup makes before it reports the cleanup
 * as incomplete.
 */
internal const val PASSWORD_RESET_CLEAR_ATTEMPTS = 2

/**
 * The defaults let the class run with only readSession, saveLoginSession and clearSession. A lease
 * wraps the current session with 0L, and a replacement is saved unconditionally and reports true.
 * Logout snapshots userId and refreshToken and then clears at once. With no queue,
 * readPendingLogouts is empty and completePendingLogout returns false without storing anything.
 * invalidateSession defaults to doing nothing, and clearInvalidatedSession defaults to
 * clearSession.
 */
class AuthRepository internal constructor(
    internal val api: AuthApi,
    private val readSession: suspend () -> UserSession?,
    private val saveLoginSession: suspend (UserSession) -> Unit,
    private val clearSession: suspend () -> Unit,
    private val invalidateSession: suspend () -> Unit = {},
    internal val clearInvalidatedSession: suspend () -> Unit = clearSession,
    private val readSessionLease: suspend () -> SessionLease? = { readSession()?.let { session -> SessionLease(session, 0L) } },
    private val saveSessionReplacement: suspend (SessionLease, UserSession) -> Boolean = { _, session ->
        saveLoginSession(session)
        true
    },
    private val moveSessionToPendingLogout: suspend () -> PendingLogout? = {
        readSession()?.let { session ->
            PendingLogout(session.userId, session.refreshToken).also { clearSession() }
        }
    },
    private val readPendingLogouts: suspend () -> List<PendingLogout> = { emptyList() },
    internal val completePendingLogout: suspend (PendingLogout) -> Boolean = { false },
    internal val invalidateDeletionSession: suspend (SessionLease) -> Boolean = {
        invalidateSession()
        true
    },
    internal val clearDeletionSession: suspend (String) -> Boolean = {
        clearInvalidatedSession()
        true
    },
) : OneClickLoginRepository {

    // Binds each callback to the matching SessionStore member. A phone rebind counts as saved when
    // saveRefreshedSession returns non-null. Deletion invalidates by lease through
    // invalidateSession and clears by userId through clearDeletedUserSession.
    internal constructor(
        api: AuthApi,
        sessionStore: SessionStore,
    ) : this(
        api = api,
        readSession = sessionStore::readSession,
        saveLoginSession = sessionStore::saveLoginSession,
        clearSession = sessionStore::clearSession,
        invalidateSession = sessionStore::invalidateSession,
        clearInvalidatedSession = sessionStore::clearInvalidatedSession,
        readSessionLease = sessionStore::readSessionLease,
        saveSessionReplacement = { lease, session -> sessionStore.saveRefreshedSession(lease, session) != null },
        moveSessionToPendingLogout = sessionStore::moveSessionToPendingLogout,
        readPendingLogouts = sessionStore::readPendingLogouts,
        completePendingLogout = sessionStore::completePendingLogout,
        invalidateDeletionSession = sessionStore::invalidateSession,
        clearDeletionSession = sessionStore::clearDeletedUserSession,
    )

    suspend fun createPhoneLoginCaptcha(): GraphicCaptcha = api.createPhoneLoginCaptcha()

    // Each call mints a fresh random UUID as requestId, so two calls with the same phone are
    // separate requests to the server.
    suspend fun requestPhoneLoginCode(phone: String, captchaId: String, captchaAnswer: String): SmsCodeChallenge =
        requestPhoneLoginCode(
            PhoneLoginCodeRequest(
                phone,
                captchaId,
                captchaAnswer,
                UUID.randomUUID().toString(),
            ),
        )

    suspend fun requestPhoneLoginCode(request: PhoneLoginCodeRequest): SmsCodeChallenge =
        api.requestPhoneLoginCode(request).copy(requestId = request.requestId)

    suspend fun verifyPhoneLoginCode(
        phone: String,
        challengeId: String,
        code: String,
        requestId: String,
        deviceFingerprint: String,
        deviceName: String,
    ): UserSession = verifyPhoneLoginCode(
        PhoneLoginCodeVerification(phone, challengeId, code, requestId, deviceFingerprint, deviceName),
    )

    // Saving runs only after the API returns a session; if verification throws, the stored session
    // is untouched.
    suspend fun verifyPhoneLoginCode(request: PhoneLoginCodeVerification): UserSession =
        requestPhoneLoginSession(request).also { session -> saveLoginSession(session) }

    // Returns the server session without saving it, for callers that store it themselves.
    internal suspend fun requestPhoneLoginSession(request: PhoneLoginCodeVerification): UserSession =
        api.verifyPhoneLoginCode(request)

    suspend fun loginWithOneClick(
        accessToken: String,
        deviceFingerprint: String,
        deviceName: String,
    ): UserSession = loginWithOneClick(
        OneClickLoginRequest(
            accessToken = accessToken,
            requestId = UUID.randomUUID().toString(),
            deviceFingerprint = deviceFingerprint,
            deviceName = deviceName,
        ),
    )

    // Runs both the request step and the commit step of OneClickLoginRepository. The commit is the
    // same saveLoginSession used by the other sign-in flows.
    suspend fun loginWithOneClick(request: OneClickLoginRequest): UserSession =
        requestOneClickSession(request).also { session -> commitOneClickSession(session) }

    override suspend fun requestOneClickSession(request: OneClickLoginRequest): UserSession =
        api.loginWithOneClick(request)

    override suspend fun commitOneClickSession(session: UserSession) {
        saveLoginSession(session)
    }

    @Throws(JSONException::class)
    suspend fun createRegistrationCaptcha(): GraphicCaptcha = api.createRegistrationCaptcha()

    @Throws(JSONException::class)
    suspend fun requestRegistrationCode(phone: String, captchaId: String, captchaAnswer: String): SmsCodeChallenge =
        api.requestRegistrationCode(
            RegistrationCodeRequest(
                phone,
                captchaId,
                captchaAnswer,
                UUID.randomUUID().toString(),
            ),
        )

    // Unlike completeRegistration, verification stores no session; its result is only returned.
    @Throws(JSONException::class)
    suspend fun verifyRegistrationCode(
        phone: String,
        challengeId: String,
        code: String,
    ): RegistrationVerification = api.verifyRegistrationCode(
        RegistrationCodeVerification(phone, challengeId, code),
    )

    suspend fun createPasswordResetCaptcha(): GraphicCaptcha = api.createPasswordResetCaptcha()

    suspend fun requestPasswordResetCode(
        phone: String,
        captchaId: String,
        captchaAnswer: String,
    ): SmsCodeChallenge = api.requestPasswordResetCode(
        PasswordResetCodeRequest(
            phone,
            captchaId,
            captchaAnswer,
            UUID.randomUUID().toString(),
        ),
    )

    suspend fun verifyPasswordResetCode(
        phone: String,
        challengeId: String,
        code: String,
    ): PasswordResetVerification = api.verifyPasswordResetCode(
        PasswordResetCodeVerification(phone, challengeId, code),
    )

    suspend fun completePasswordReset(
        phone: String,
        passwordResetToken: String,
        newPassword: String,
    ): PasswordResetCompletion {
        // The local credential is discarded before calling the network.
        invalidateSession()
        // If the reset call throws, the session stays invalidated but uncleared, and the error
        // reaches the caller without a PasswordResetCompletion.
        api.completePasswordReset(PasswordResetCompleteRequest(phone, passwordResetToken, newPassword))
        // Runs even if the caller is cancelled. A failed cleanup is reported as
        // cleanupPending = true instead of thrown, because the reset already succeeded on
        // the server.
        val cleanupPending = withContext(NonCancellable) {
            // Only one clear attempt is made, and any Throwable it raises turns the flag to true.
            runCatching { clearInvalidatedSession() }.isFailure
        }
        return PasswordResetCompletion(
            cleanupPending = cleanupPending,
        )
    }

    suspend fun completeRegistration(
        phone: String,
        password: String,
        registrationToken: String,
        deviceFingerprint: String,
        deviceName: String,
    ): UserSession = api.completeRegistration(
        RegistrationCompleteRequest(phone, password, registrationToken, deviceFingerprint, deviceName),
    ).also { session -> saveLoginSession(session) }

    suspend fun setPassword(
        phone: String,
        password: String,
        registrationToken: String,
        deviceFingerprint: String,
        deviceName: String,
    ): UserSession = api.setPassword(
        PasswordSetRequest(phone, password, registrationToken, deviceFingerprint, deviceName),
    ).also { session -> saveLoginSession(session) }

    suspend fun loginWithPassword(
        phone: String,
        password: String,
        deviceFingerprint: String,
        deviceName: String,
    ): UserSession = requestPasswordSession(phone, password, deviceFingerprint, deviceName).also { session ->
        saveLoginSession(session)
    }

    internal suspend fun requestPasswordSession(
        phone: String,
        password: String,
        deviceFingerprint: String,
        deviceName: String,
    ): UserSession = api.loginWithPassword(
        PasswordLoginRequest(phone, password, deviceFingerprint, deviceName),
    )

    // Re-checks the password of the stored account. The phone comes from the current lease, the
    // server signs in again, and the result must belong to the same userId. The returned session
    // is not saved, so the stored one stays in place.
    suspend fun verifyCurrentAccountPassword(
        password: String,
        deviceFingerprint: String,
        deviceName: String,
    ): UserSession {
        // A missing stored session gives IllegalArgumentException before any network call. A
        // mismatched userId below also throws IllegalArgumentException, from require.
        val current = readSessionLease()?.session ?: throw IllegalArgumentException("Login required")
        val verified = api.loginWithPassword(
            PasswordLoginRequest(current.phone, password, deviceFingerprint, deviceName),
        )
        require(verified.userId == current.userId) { "Current account mismatch" }
        return verified
    }

    /**
     * Only validates the mandatory choice; no local data is migrated here.
     */
    suspend fun mergeGuestDataAfterLogin(choice: GuestDataMergeChoice) {
        require(choice in GuestDataMergeChoice.entries)
    }

    // Reads the plain session rather than a lease, since nothing is written back afterwards. A
    // missing session fails with IllegalArgumentException.
    suspend fun requestPhoneRebindCode(currentPassword: String, newPhone: String): SmsCodeChallenge {
        val accessToken = requireNotNull(readSession()) { "Login required" }.accessToken
        return api.requestPhoneRebindCode(
            accessToken,
            PhoneRebindCodeRequest(currentPassword, newPhone, UUID.randomUUID().toString()),
        )
    }

    // The lease is read before the network call and handed to saveSessionReplacement afterwards.
    // If that returns false, check throws IllegalStateException even though the server has already
    // confirmed the new phone.
    suspend fun confirmPhoneRebind(newPhone: String, challengeId: String, code: String): UserSession {
        val lease = requireNotNull(readSessionLease()) { "Login required" }
        val accessToken = lease.session.accessToken
        return api.confirmPhoneRebind(
            accessToken,
            PhoneRebindConfirmation(newPhone, challengeId, code),
        ).also { session ->
            check(saveSessionReplacement(lease, session)) { "Session changed during phone rebind" }
        }
    }

    suspend fun requestAccountDeletionCode(): SmsCodeChallenge {
        val accessToken = requireNotNull(readSessionLease()) { "Login required" }.session.accessToken
        return api.requestAccountDeletionCode(
            accessToken,
            AccountDeletionCodeRequest(UUID.randomUUID().toString()),
        )
    }

    // The lease is read while the call can still be cancelled. Then, under NonCancellable, the
    // session is invalidated against that lease before the server is called, so a false result
    // throws IllegalStateException without deleting anything remotely. If deleteAccount throws,
    // the session stays invalidated and the error propagates.
    suspend fun deleteAccount(challengeId: String, code: String): AccountDeletionCompletion {
        val lease = requireNotNull(readSessionLease()) { "Login required" }
        val session = lease.session
        return withContext(NonCancellable) {
            check(invalidateDeletionSession(lease)) { "Session changed during account deletion" }
            api.deleteAccount(session.accessToken, AccountDeletionConfirmation(challengeId, code))
            // cleanupPending is true when clearDeletionSession returns false for the deleted
            // userId.
            AccountDeletionCompletion(cleanupPending = !clearDeletionSession(session.userId))
        }
    }

    // With no stored session, current is null and only the existing queue is retried.
    suspend fun logout() {
        // Move the session to the pending-logout queue before contacting the server.
        val current = withContext(NonCancellable) { moveSessionToPendingLogout() }
        retryPendingLogouts(listOfNotNull(current))
    }

    // Drains whatever readPendingLogouts returns, adding nothing new.
    suspend fun retryPendingLogouts() {
        retryPendingLogouts(emptyList())
    }

    private suspend fun retryPendingLogouts(additional: List<PendingLogout>) {
        // distinct drops a repeated entry by equals, for example when the entry just moved already
        // appears in the stored queue, so the server sees one logout per entry.
        for (logout in (readPendingLogouts() + additional).distinct()) {
            val loggedOut = try {
                api.logout(logout.refreshToken)
                true
            } catch (error: CancellationException) {
                throw error
            } catch (error: UserFacingHttpException) {
                // A 401 means the refresh token was already revoked.
                error.statusCode == 401
            } catch (error: Throwable) {
                // Network and other failures leave the entry queued.
                false
            }
            if (loggedOut) {
                try {
                    // Completion runs under NonCancellable so removal from the queue is not cut
                    // short; its Boolean result is ignored.
                    withContext(NonCancellable) { completePendingLogout(logout) }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    // Left pending for the next retry.
                }
            }
        }
    }

}
