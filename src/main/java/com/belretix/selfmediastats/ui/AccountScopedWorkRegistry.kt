/*
 * Keeps one account scope at a time: each activated session gets its own SupervisorJob under the
 * parent job, and coroutines launched through the registry run as its children. Those children are
 * cancelled when the scope is cleared, replaced or retired by the revocation fence. Every such
 * change bumps a generation counter under the lock. Each AccountScopedWork carries that
 * generation, so isCurrent can later reject work from an older scope. The fence listener is
 * removed once the parent job completes.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.SessionRevocationFence
import com.belretix.selfmediastats.account.UserSession
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class AccountScopedWorkRegistry(
    parentContext: CoroutineContext,
    revocationFence: SessionRevocationFence? = null,
) {
    private val parentJob = parentContext[Job]
    private val lock = Any()
    private val revocationFence = revocationFence
    /**
     * retireLease is registered at construction and takes the same lock as the public methods.
     */
    private val removeFenceListener = revocationFence?.addLeaseRetirementListener(::retireLease)
    private var generation = 0L
    private var activeIdentity: AccountScopeIdentity? = null
    private var accountJob: Job? = null

    init {
        parentJob?.invokeOnCompletion {
            removeFenceListener?.invoke()
        }
    }

    fun activate(session: UserSession): Boolean {
        val binding = revocationFence?.currentBindingFor(session)
        val candidate = AccountScopeIdentity.from(
            session = session,
            accountGeneration = binding?.accountGeneration,
        )
        // With a fence, a session it has no account generation for is refused, and the current
        // scope is left untouched.
        if (revocationFence != null && candidate.accountGeneration == null) {
            return false
        }
        val toCancel = synchronized(lock) {
            val current = activeIdentity
            // An identity equal to the active one keeps its job and running work, and returns
            // false.
            if (current == candidate) return false
            generation += 1
            activeIdentity = candidate
            // The old job is handed out while a fresh SupervisorJob replaces it, so one failing
            // child does not cancel its siblings.
            accountJob.also {
                accountJob = SupervisorJob(parentJob)
            }
        }
        // The previous account job is cancelled outside the lock.
        toCancel?.cancel()
        return true
    }

    fun clear(): Boolean {
        val toCancel = synchronized(lock) {
            // A second clear returns false. A scope retired by retireLease still has an identity,
            // so clearing it returns true.
            if (activeIdentity == null && accountJob == null) return false
            generation += 1
            activeIdentity = null
            accountJob.also {
                accountJob = null
            }
        }
        toCancel?.cancel()
        return true
    }

    fun launch(
        scope: CoroutineScope,
        operation: suspend (AccountScopedWork) -> Unit,
    ): Job? {
        // Generation, identity and job are read in one locked step, so the work's stamp matches
        // the job it runs in.
        val (work, job) = synchronized(lock) {
            val identity = activeIdentity ?: return null
            if (!isCurrentLocked(identity)) return null
            val work = AccountScopedWork(generation = generation, identity = identity)
            val job = accountJob ?: return null
            work to job
        }
        // Using the account job as context makes the coroutine its child, so cancelling the scope
        // cancels the coroutine too.
        return scope.launch(
            context = job,
            start = CoroutineStart.LAZY,
        ) {
            operation(work)
        }.also { launched ->
            launched.start()
        }
    }

    fun currentWork(): AccountScopedWork? = synchronized(lock) {
        val identity = activeIdentity?.takeIf(::isCurrentLocked) ?: return@synchronized null
        if (accountJob == null) return@synchronized null
        AccountScopedWork(generation = generation, identity = identity)
    }

    suspend fun requireCurrent(work: AccountScopedWork) {
        currentCoroutineContext().ensureActive()
        // CancellationException makes coroutine machinery treat a stale scope as cancellation
        // rather than failure.
        if (!isCurrent(work)) throw CancellationException("Account scope changed")
    }

    fun isCurrent(work: AccountScopedWork): Boolean = synchronized(lock) {
        generation == work.generation &&
            activeIdentity == work.identity &&
            accountJob != null &&
            isCurrentLocked(work.identity)
    }

    private fun isCurrentLocked(identity: AccountScopeIdentity): Boolean {
        // Without a fence, every identity counts as current.
        val fence = revocationFence ?: return true
        val accountGeneration = identity.accountGeneration ?: return false
        return fence.isCurrent(
            userId = identity.userId,
            expectedAccountGeneration = accountGeneration,
        )
    }

    private fun retireLease(revocation: SessionRevocationFence.Revocation) {
        val toCancel = synchronized(lock) {
            // Example: with active generation 3, a revocation for the same user at generation 5
            // retires the scope. A revocation at generation 3 or lower, or for another user, is
            // ignored.
            val current = activeIdentity ?: return
            val currentGeneration = current.accountGeneration ?: return
            if (
                current.userId != revocation.userId ||
                currentGeneration >= revocation.accountGeneration
            ) {
                return
            }
            // The identity stays but the job is dropped, so launch, currentWork and isCurrent
            // report nothing current afterwards.
            generation += 1
            accountJob.also {
                accountJob = null
            }
        }
        toCancel?.cancel()
    }
}
