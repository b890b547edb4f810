/*
 * Invalidates a session for one exact lease, but only after the revocation fence either reports
 * the lease as current or accepts it as a persisted lease. The fence's rejection decides the
 * outcome: ignore it, revoke at once, or wait for a promotion resolution in which only the
 * matching CAS owner revokes. All fence work runs non-cancellable, and the promotion wait is
 * bounded by a timeout that defaults to 30 seconds.
 */
package com.belretix.selfmediastats.account

import com.belretix.selfmediastats.account.SessionRevocationFence.ExactRejection
import com.belretix.selfmediastats.account.SessionRevocationFence.PromotionResolution
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class ExactLeaseSessionInvalidator(
    private val invalidateSessionIfMatches: suspend (SessionLease) -> Boolean,
    private val revocationFence: SessionRevocationFence = SessionRevocationFence(),
    private val promotionWaitTimeoutMillis: Long = DEFAULT_PROMOTION_WAIT_TIMEOUT_MILLIS,
) {
    suspend fun invalidate(lease: SessionLease): Boolean {
        // The fence bookkeeping must finish even if the caller is cancelled; cancellation is rethrown afterwards.
        val invalidated = withContext(NonCancellable) {
            if (!revocationFence.isCurrent(lease) && !revocationFence.observePersistedLease(lease)) {
                return@withContext false
            }
            when (val rejection = revocationFence.rejectExactLease(lease)) {
                ExactRejection.Ignore -> false
                ExactRejection.Revoke -> invalidateSessionIfMatches(lease)
                is ExactRejection.AwaitPromotion -> {
                    when (val resolution = awaitPromotionResolution(rejection) ?: return@withContext false) {
                        PromotionResolution.SourceSuperseded,
                        PromotionResolution.SourceRestored,
                        PromotionResolution.Obsolete,
                            -> false

                        is PromotionResolution.SourceRevoked -> {
                            // Only the waiter whose id equals the CAS owner reported with the
                            // revocation invalidates the session; every other waiter on that
                            // promotion returns false.
                            if (resolution.casOwnerWaiterId == rejection.waiterId) {
                                invalidateSessionIfMatches(lease)
                            } else {
                                false
                            }
                        }
                    }
                }
            }
        }
        // Cancellation that arrived during the non-cancellable block is rethrown here, after the
        // fence outcome is settled, so a cancelled caller never receives the result.
        coroutineContext.ensureActive()
        return invalidated
    }

    /**
     * Returns null when the wait is given up, either on a timeout followed by a successful abandon
     * or on any other exception. If a timeout's abandon fails, it waits without a bound instead,
     * and a failure there also yields null.
     */
    private suspend fun awaitPromotionResolution(rejection: ExactRejection.AwaitPromotion): PromotionResolution? = try {
        withTimeout(promotionWaitTimeoutMillis) {
            rejection.resolution.await()
        }
    } catch (_: TimeoutCancellationException) {
        // If the rejection could no longer be abandoned, another party is resolving it; wait for that outcome.
        if (revocationFence.abandonDeferredRejection(rejection)) {
            null
        } else {
            runCatching { rejection.resolution.await() }.getOrNull()
        }
    } catch (_: Exception) {
        revocationFence.abandonDeferredRejection(rejection)
        null
    }

    companion object {
        private const val DEFAULT_PROMOTION_WAIT_TIMEOUT_MILLIS = 30_000L
    }
}
