package com.belretix.selfmediastats.account

import com.belretix.selfmediastats.network.UserFacingHttpException
import kotlinx.coroutines.CancellationException

/**
 * Walks this throwable and its whole cause chain, so a wrapped 401 also matches.
 */
private fun Throwable.isExplicitUnauthorized(): Boolean = generateSequence(this) { it.cause }
    .filterIsInstance<UserFacingHttpException>()
    .any { it.statusCode == 401 }

/**
 * Refreshes a session lease through the auth API. Concurrent refreshes of one lease share a single
 * call (sessionRefreshSingleFlight); the replacement is stored only while the lease is still the
 * stored one and the user stays the same.
 */
internal class SessionValidityCoordinator(
    private val authApi: AuthApi?,
    private val sessionStore: SessionStore,
) {
    suspend fun refreshSession(lease: SessionLease): SessionRefreshResult =
        sessionRefreshSingleFlight.run(lease) {
            val api = authApi
                ?: return@run SessionRefreshResult.RecoverableFailure(IllegalStateException("云服务未配置"))
            val refreshed = try {
                api.refreshSession(lease.session.refreshToken)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Throwable) {
                // A 401 means the refresh token itself was rejected, so the session is over.
                if (error.isExplicitUnauthorized()) {
                    sessionStore.invalidateSessionIfMatches(lease)
                    return@run SessionRefreshResult.Invalid
                }
                return@run SessionRefreshResult.RecoverableFailure(error)
            }
            val saved = sessionStore.saveRefreshedSession(lease, refreshed)
            when {
                saved != null -> SessionRefreshResult.Refreshed(saved)
                // Another user's session is never installed; the store has invalidated the lease.
                refreshed.userId != lease.session.userId -> SessionRefreshResult.Invalid
                else -> SessionRefreshResult.Stale
            }
        }
}
