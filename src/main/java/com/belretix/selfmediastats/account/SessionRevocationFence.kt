/*
 * Keeps the one active session lease for the process, at most one pending same-user promotion, and
 * an account generation counter that bindings and reservations are checked against. Every state
 * change happens inside one lock. Listener notification and completion of a reservation's
 * resolution run afterwards, outside the lock, using a listener list copied while it was held.
 * Promotion takes two steps: beginPromotion reserves, then commitPromotion or a rollback settles
 * it. A rejection of the source lease that arrives in between is parked and settled by that
 * rollback or commit.
 */
package com.belretix.selfmediastats.account

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * 同步撤销栅栏不持有锁逐个调用监听器。
 */
class SessionRevocationFence {
    /**
     * A snapshot of the user and account generation; isCurrent(binding) checks these two values,
     * not the lease itself.
     */
    data class Binding(
        val lease: SessionLease,
        val userId: String,
        val accountGeneration: Long,
    )

    /**
     * Installs the lease without checking highestSupersededLeaseGeneration and without notifying
     * retirement listeners; the previous active lease is recorded as superseded and the generation
     * is bumped.
     */
    fun activate(lease: SessionLease) {
        /**
         * A lease that is already active with no promotion pending returns early, so the
         * account generation stays the same and existing bindings stay valid.
         */
        val obsoletePromotion = synchronized(lock) {
            if (activeLease == lease && pendingPromotion == null) return
            // Records the discarded replacement as superseded and clears the slot; the reservation
            // is returned so it can be completed after the lock is released.
            invalidatePendingPromotionLocked().also {
                activeLease?.let(::rememberSupersededLocked)
                accountGeneration += 1
                activeLease = lease
            }
        }
        /**
         * Completed after leaving the synchronized block, so no completion handler runs while the
         * lock is held.
         */
        obsoletePromotion?.resolution?.complete(PromotionResolution.Obsolete)
    }

    /**
     * Returns a reservation only when expected is active, nothing is pending, the user matches and
     * the replacement generation is strictly higher: expected generation 5 with replacement 5
     * gives null, and replacement 6 gives a reservation.
     */
    fun beginPromotion(
        expected: SessionLease,
        replacement: SessionLease,
    ): PromotionReservation? {
        val revocation = synchronized(lock) {
            // This return inside the inline synchronized block leaves the whole function, so the
            // lock is released and no notification happens.
            if (activeLease != expected || pendingPromotion != null) return null
            when {
                // A replacement for a different user is never promoted. Both leases are retired,
                // the account generation is bumped and listeners are told, and the caller gets null.
                expected.session.userId != replacement.session.userId -> {
                    accountGeneration += 1
                    activeLease = null
                    pendingPromotion = null
                    rememberSupersededLocked(expected)
                    rememberSupersededLocked(replacement)
                    // The listener list is copied under the lock, so notification uses a fixed
                    // snapshot even if listeners are added or removed meanwhile.
                    Revocation(expected, expected.session.userId, accountGeneration) to
                        leaseRetirementListeners.values.toList()
                }

                // A stale or equal replacement is refused without touching any state.
                replacement.generation <= expected.generation -> return null
                else -> {
                    // The version is paired with an identity check in isPromotionReservedLocked,
                    // so a settled reservation object never matches a later one.
                    pendingPromotionVersion += 1
                    return PromotionReservation(
                        version = pendingPromotionVersion,
                        expected = expected,
                        replacement = replacement,
                        accountGeneration = accountGeneration,
                    ).also { pendingPromotion = it }
                }
            }
        }
        // Reached only from the different-user branch, because the other branches have already
        // returned.
        notifyLeaseRetired(revocation.second, revocation.first)
        return null
    }

    /**
     * Fails if an activate, a revocation or another reservation changed the pending slot, the
     * active lease or the generation after the reservation was made. On success the reservation
     * resolves to SourceSuperseded.
     */
    fun commitPromotion(reservation: PromotionReservation): Boolean {
        val committed = synchronized(lock) {
            if (!isPromotionReservedLocked(reservation) ||
                activeLease != reservation.expected ||
                accountGeneration != reservation.accountGeneration
            ) {
                false
            } else {
                // A same-user promotion leaves the account generation unchanged, so bindings taken
                // before the commit still pass isCurrent(binding).
                pendingPromotion = null
                rememberSupersededLocked(reservation.expected)
                activeLease = reservation.replacement
                true
            }
        }
        if (committed) {
            reservation.resolution.complete(PromotionResolution.SourceSuperseded)
        }
        return committed
    }

    fun rollbackPromotion(reservation: PromotionReservation): Boolean {
        return rollbackPromotionWithOutcome(reservation).rolledBack
    }

    /**
     * Without a source rejection, the source stays active and resolves SourceRestored. With one,
     * the source is revoked now and resolves SourceRevoked with the earliest still-registered
     * waiter. Waiters 3 and 4 with 3 abandoned give casOwnerWaiterId 4, and the caller does not
     * own the durable clear; with both abandoned it is null and the caller owns it.
     */
    fun rollbackPromotionWithOutcome(reservation: PromotionReservation): PromotionRollbackOutcome {
        var effect: RevocationEffect? = null
        var resolution: PromotionResolution? = null
        var ownsDurableClear = false
        val rolledBack = synchronized(lock) {
            if (!isPromotionReservedLocked(reservation) ||
                activeLease != reservation.expected ||
                accountGeneration != reservation.accountGeneration
            ) {
                false
            } else {
                pendingPromotion = null
                rememberSupersededLocked(reservation.replacement)
                // The linked set keeps insertion order, so this is the earliest rejection that has
                // not been abandoned.
                val reservedRejectionWaiter = reservation.rejectionWaiterIds.firstOrNull()
                ownsDurableClear = reservation.sourceRejected && reservedRejectionWaiter == null
                if (!reservation.sourceRejected) {
                    resolution = PromotionResolution.SourceRestored
                } else {
                    // Passes no obsolete promotion, because this reservation resolves as
                    // SourceRevoked rather than Obsolete.
                    effect = revokeLocked(
                        lease = reservation.expected,
                        obsoletePromotion = null,
                    )
                    resolution = PromotionResolution.SourceRevoked(
                        casOwnerWaiterId = reservedRejectionWaiter,
                    )
                }
                true
            }
        }
        effect?.let(::publishRevocation)
        // Every branch that sets rolledBack to true also sets resolution, so requireNotNull does
        // not throw here.
        if (rolledBack) reservation.resolution.complete(requireNotNull(resolution))
        return PromotionRollbackOutcome(
            rolledBack = rolledBack,
            callerOwnsDurableClear = rolledBack && ownsDurableClear,
        )
    }

    /**
     * Applies the same three checks as commit and rollback.
     */
    fun isPromotionReserved(reservation: PromotionReservation): Boolean = synchronized(lock) {
        isPromotionReservedLocked(reservation) &&
                activeLease == reservation.expected &&
                accountGeneration == reservation.accountGeneration
    }

    /**
     * With nothing pending, the lease is revoked if active and ignored otherwise. While a
     * promotion is pending, rejecting its source is deferred to that promotion's outcome.
     * Rejecting its replacement revokes everything and makes the reservation Obsolete.
     */
    fun rejectExactLease(lease: SessionLease): ExactRejection {
        var effect: RevocationEffect? = null
        val rejection = synchronized(lock) {
            when (val reservation = pendingPromotion) {
                null -> {
                    if (activeLease != lease) {
                        rememberSupersededLocked(lease)
                        return ExactRejection.Ignore
                    }
                    effect = revokeLocked(lease, obsoletePromotion = null)
                    ExactRejection.Revoke
                }

                else -> when (lease) {
                    reservation.expected -> {
                        // Makes a later rollback revoke the source instead of restoring it.
                        reservation.sourceRejected = true
                        // Waiter ids come from one fence-wide counter, so they stay unique across
                        // reservations.
                        nextRejectionWaiterId += 1
                        val waiterId = nextRejectionWaiterId
                        reservation.rejectionWaiterIds += waiterId
                        ExactRejection.AwaitPromotion(
                            reservationVersion = reservation.version,
                            waiterId = waiterId,
                            resolution = reservation.resolution,
                        )
                    }

                    reservation.replacement -> {
                        // Passing the reservation marks both of its leases superseded and resolves
                        // it as Obsolete when published.
                        effect = revokeLocked(lease, reservation)
                        ExactRejection.Revoke
                    }

                    else -> if (activeLease == lease) {
                        effect = revokeLocked(lease, reservation)
                        ExactRejection.Revoke
                    } else {
                        rememberSupersededLocked(lease)
                        ExactRejection.Ignore
                    }
                }
            }
        }
        effect?.let(::publishRevocation)
        return rejection
    }

    /**
     * Removes the waiter only while the same reservation version is still pending. Once every
     * waiter is removed, a rejected rollback hands durable-clear ownership to its caller.
     */
    fun abandonDeferredRejection(rejection: ExactRejection.AwaitPromotion): Boolean =
        synchronized(lock) {
            val reservation = pendingPromotion
            reservation != null &&
                    reservation.version == rejection.reservationVersion &&
                    reservation.rejectionWaiterIds.remove(rejection.waiterId)
        }

    /**
     * 始终先 reserve，成功后再 commit。
     */
    fun promote(expected: SessionLease, replacement: SessionLease): Boolean {
        val reservation = beginPromotion(expected, replacement) ?: return false
        return commitPromotion(reservation)
    }

    /**
     * Revokes the lease if it is active or is the pending replacement, ending any pending
     * promotion. Otherwise it only records the lease's generation as superseded.
     */
    fun revokeIfCurrent(lease: SessionLease): Boolean {
        val effect = synchronized(lock) {
            val reservation = pendingPromotion
            if (activeLease != lease && reservation?.replacement != lease) {
                rememberSupersededLocked(lease)
                return false
            }
            revokeLocked(lease, reservation)
        }
        publishRevocation(effect)
        return true
    }

    /**
     * Prefers the pending replacement over the active lease. revokeIfCurrent checks again under
     * the lock, so a change in between yields null.
     */
    fun revokeCurrent(): SessionLease? {
        val lease = synchronized(lock) {
            pendingPromotion?.replacement ?: activeLease
        } ?: return null
        return lease.takeIf(::revokeIfCurrent)
    }

    /**
     * 返回与该 session 对应的活跃或待提升 lease 的绑定。
     */
    fun currentBindingFor(session: UserSession): Binding? = synchronized(lock) {
        // The active lease wins when both it and the replacement carry this session.
        val current = activeLease?.takeIf { it.session == session }
            ?: pendingPromotion?.replacement?.takeIf { it.session == session }
        current?.let { Binding(it, it.session.userId, accountGeneration) }
    }

    /**
     * Adopts a stored lease only when nothing is active and its generation exceeds every
     * superseded one: with highest superseded 7, generation 7 is refused and 8 is adopted.
     */
    fun observePersistedLease(lease: SessionLease): Boolean = synchronized(lock) {
        if (activeLease == lease || pendingPromotion?.replacement == lease) return true
        if (activeLease != null || lease.generation <= highestSupersededLeaseGeneration) {
            return false
        }
        accountGeneration += 1
        activeLease = lease
        true
    }

    fun isCurrent(lease: SessionLease): Boolean = synchronized(lock) {
        activeLease == lease || pendingPromotion?.replacement == lease
    }

    /**
     * This compares the user and account generation, not the lease, so any revocation or reactivation
     * invalidates the binding.
     */
    fun isCurrent(binding: Binding): Boolean = synchronized(lock) {
        activeLease?.session?.userId == binding.userId &&
                accountGeneration == binding.accountGeneration
    }

    /**
     * The same check as the binding overload, using raw values.
     */
    fun isCurrent(userId: String, expectedAccountGeneration: Long): Boolean = synchronized(lock) {
        activeLease?.session?.userId == userId &&
                accountGeneration == expectedAccountGeneration
    }

    /**
     * Listener ids only increase, so the returned remover deletes exactly this registration;
     * listeners are notified in registration order.
     */
    fun addLeaseRetirementListener(listener: (Revocation) -> Unit): () -> Unit {
        val id = synchronized(lock) {
            nextListenerId += 1
            nextListenerId.also { leaseRetirementListeners[it] = listener }
        }
        return { synchronized(lock) { leaseRetirementListeners.remove(id) } }
    }

    /**
     * Only ever raises the value, so a lower generation never lowers the bar.
     */
    private fun rememberSupersededLocked(lease: SessionLease) {
        highestSupersededLeaseGeneration =
            maxOf(highestSupersededLeaseGeneration, lease.generation)
    }

    private fun invalidatePendingPromotionLocked(): PromotionReservation? {
        val reservation = pendingPromotion
        reservation?.let { rememberSupersededLocked(it.replacement) }
        pendingPromotion = null
        return reservation
    }

    /**
     * Both identity and version must match.
     */
    private fun isPromotionReservedLocked(
        reservation: PromotionReservation,
    ): Boolean = pendingPromotion === reservation &&
            pendingPromotion?.version == reservation.version

    /**
     * Builds the revocation with the generation after the bump, plus a snapshot of listeners, for
     * publishing outside the lock.
     */
    private fun revokeLocked(
        lease: SessionLease,
        obsoletePromotion: PromotionReservation?,
    ): RevocationEffect {
        // Every revocation bumps the account generation, which invalidates all existing Bindings and
        // reservations.
        accountGeneration += 1
        activeLease = null
        pendingPromotion = null
        obsoletePromotion?.let { rememberSupersededLocked(it.expected) }
        obsoletePromotion?.let { rememberSupersededLocked(it.replacement) }
        rememberSupersededLocked(lease)
        return RevocationEffect(
            revocation = Revocation(lease, lease.session.userId, accountGeneration),
            listeners = leaseRetirementListeners.values.toList(),
            obsoletePromotion = obsoletePromotion,
        )
    }

    /**
     * Listeners are notified before the obsolete reservation resolves.
     */
    private fun publishRevocation(effect: RevocationEffect) {
        notifyLeaseRetired(effect.listeners, effect.revocation)
        effect.obsoletePromotion?.resolution?.complete(PromotionResolution.Obsolete)
    }

    private fun notifyLeaseRetired(
        listeners: List<(Revocation) -> Unit>,
        revocation: Revocation,
    ) {
        // runCatching discards any exception, so one failing listener does not stop the rest.
        for (listener in listeners) runCatching { listener(revocation) }
    }

    data class Revocation(
        val lease: SessionLease,
        val userId: String,
        val accountGeneration: Long,
    )

    /**
     * SourceSuperseded comes from commit, SourceRestored and SourceRevoked from rollback, and
     * Obsolete when activate or a revocation discards the reservation.
     */
    sealed interface PromotionResolution {
        data object SourceSuperseded : PromotionResolution
        data object SourceRestored : PromotionResolution
        data class SourceRevoked(val casOwnerWaiterId: Long?) : PromotionResolution
        data object Obsolete : PromotionResolution
    }

    data class PromotionRollbackOutcome(
        val rolledBack: Boolean,
        val callerOwnsDurableClear: Boolean,
    )

    sealed interface ExactRejection {
        data object Ignore : ExactRejection
        data object Revoke : ExactRejection
        class AwaitPromotion(
            internal val reservationVersion: Long,
            internal val waiterId: Long,
            internal val resolution: Deferred<PromotionResolution>,
        ) : ExactRejection
    }

    /**
     * The mutable members change only while the fence lock is held.
     */
    class PromotionReservation(
        internal val version: Long,
        internal val expected: SessionLease,
        internal val replacement: SessionLease,
        internal val accountGeneration: Long,
    ) {
        /**
         * CompletableDeferred ignores a second complete call, so only the first settling path sets
         * the outcome.
         */
        internal val resolution = CompletableDeferred<PromotionResolution>()
        internal var sourceRejected = false
        internal val rejectionWaiterIds = linkedSetOf<Long>()
    }

    private data class RevocationEffect(
        val revocation: Revocation,
        val listeners: List<(Revocation) -> Unit>,
        val obsoletePromotion: PromotionReservation?,
    )

    private val lock = Any()
    private var activeLease: SessionLease? = null
    /**
     * Starts at the minimum, so the first stored lease with any higher generation can be adopted.
     */
    private var highestSupersededLeaseGeneration = Long.MIN_VALUE
    private var pendingPromotion: PromotionReservation? = null
    /**
     * Bumped by activation, adoption and every revocation, but not by a same-user commit.
     */
    private var accountGeneration = 0L
    private var nextListenerId = 0L
    private var pendingPromotionVersion = 0L
    private var nextRejectionWaiterId = 0L
    private val leaseRetirementListeners = linkedMapOf<Long, (Revocation) -> Unit>()

    companion object {
        // One shared fence for the whole process.
        val process = SessionRevocationFence()
    }
}
