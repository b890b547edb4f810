/*
 * Runs one one-click phone-number login at a time. After consent it gets a number-auth client,
 * prepares it and checks the environment, asks for a login token through an Activity, then trades
 * that token with the repository for a user session and commits it. Each run is an ActiveOperation
 * whose generation, phase and flags are read and written under activeOperationLock: login creates
 * it, exchange and performExchange advance it, and release can cancel it only while it is still
 * PreCommit. Progress goes out through the state flow, and publishState drops updates from an
 * operation that is no longer current or has been invalidated.
 */
package com.belretix.selfmediastats.account

import android.app.Activity
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * 一次只允许一个一键登录流程运行，避免 SDK 页面或后端换取会话发生交叉。
 */
class OneClickLoginCoordinator(
    private val numberAuthClientProvider: NumberAuthClientProvider,
    private val authRepository: OneClickLoginRepository,
    private val requestIdFactory: () -> String = { UUID.randomUUID().toString() },
    private val activityLifecycleFactory: (Activity) -> NumberAuthActivityLifecycle = { activity ->
        AndroidNumberAuthActivityLifecycle(activity.application)
    },
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) {
    // Taken with tryLock rather than lock, so a second concurrent login returns AlreadyRunning at
    // once instead of waiting; it is unlocked only at the end of login's finally.
    private val operationMutex = Mutex()
    // Guards activeOperation and the mutable fields of ActiveOperation, because release and the
    // Activity-destroyed callback can run outside the login coroutine.
    private val activeOperationLock = Any()
    // Incremented once per accepted login, so the first operation gets generation 1.
    private val operationGeneration = AtomicLong(0)
    // Set when login takes the mutex, and cleared in login's finally only if it still refers to
    // that same operation; null means release acts at once.
    @Volatile
    private var activeOperation: ActiveOperation? = null

    // Starts Idle; release and failure with no operation write it directly, and every other write
    // goes through publishState.
    private val mutableState = MutableStateFlow<OneClickLoginState>(OneClickLoginState.Idle)
    val state: StateFlow<OneClickLoginState> = mutableState.asStateFlow()

    /**
     * 没有同意协议时不能触碰 SDK client。
     */
    suspend fun login(
        activity: Activity,
        agreementAccepted: Boolean,
        deviceFingerprint: String,
        deviceName: String,
    ): OneClickLoginResult {
        // Checked before the mutex, so a call without consent never holds the lock or creates a
        // client; with no operation, failure publishes Failed only when no other login is active.
        if (!agreementAccepted) {
            return failure(
                operation = null,
                reason = OneClickLoginFailureReason.AgreementRequired,
                canRetry = false,
                canUseOtherPhone = false,
            )
        }
        // The rejected caller gets a result but no state change, so the running login's state is
        // left alone.
        if (!operationMutex.tryLock()) {
            return OneClickLoginResult.Failure(
                OneClickLoginFailure(
                    reason = OneClickLoginFailureReason.AlreadyRunning,
                    canRetry = false,
                ),
            )
        }
        // A fresh generation tells this run apart from any earlier ActiveOperation still held by a
        // stale callback.
        val operation = ActiveOperation(operationGeneration.incrementAndGet())
        synchronized(activeOperationLock) {
            activeOperation = operation
        }
        // Declared outside the try so the finally can quit the login page; it stays null if
        // getAfterConsent throws.
        var client: NumberAuthClient? = null
        try {
            client = numberAuthClientProvider.getAfterConsent()
            synchronized(activeOperationLock) {
                // Attaching the client lets release quit its login page from another thread while
                // the operation is pre-commit.
                if (isCurrentOperationLocked(operation)) operation.client = client
            }
            // Repeated after each SDK step: if release invalidated the operation meanwhile, this
            // throws ReleaseBeforeCommitCancellationException, which the catch below turns into a
            // Cancelled result.
            ensurePreCommitOperation(operation)
            publishState(operation, OneClickLoginState.Checking)

            val preparation = client.prepareAfterConsent()
                ensurePreCommitOperation(operation)
            // Both kinds of unavailability set canUseOtherPhone to true, so the caller can offer
            // another way to sign in.
            when (preparation) {
                is NumberAuthPreparationResult.Unavailable -> {
                    return failure(
                        operation = operation,
                        reason = OneClickLoginFailureReason.EnvironmentUnavailable,
                        canRetry = false,
                        canUseOtherPhone = true,
                    )
                }
                NumberAuthPreparationResult.Ready -> Unit
            }
            val environmentAvailable = client.isEnvironmentAvailable()
            ensurePreCommitOperation(operation)
            if (!environmentAvailable) {
                return failure(
                    operation = operation,
                    reason = OneClickLoginFailureReason.EnvironmentUnavailable,
                    canRetry = false,
                    canUseOtherPhone = true,
                )
            }
            ensurePreCommitOperation(operation)
            // Authorizing is published before requestLoginToken, which receives the Activity.
            publishState(operation, OneClickLoginState.Authorizing)
            val tokenResult = client.requestLoginToken(activity)
                ensurePreCommitOperation(operation)

            // Only a token Success goes on to the backend exchange; every other token result
            // becomes a failure that still allows another phone.
            return when (tokenResult) {
                is NumberAuthTokenResult.Success -> exchange(
                    operation = operation,
                    activity = activity,
                    accessToken = tokenResult.accessToken,
                    deviceFingerprint = deviceFingerprint,
                    deviceName = deviceName,
                )
                NumberAuthTokenResult.Cancelled -> failure(
                    operation = operation,
                    reason = OneClickLoginFailureReason.Cancelled,
                    canRetry = false,
                    canUseOtherPhone = true,
                )
                is NumberAuthTokenResult.Failed -> failure(
                    operation = operation,
                    reason = when (tokenResult.reason) {
                        // Only SdkFailure is retryable, because canRetry below compares against
                        // it; TimedOut and AlreadyInProgress are not.
                        NumberAuthFailureReason.TimedOut -> OneClickLoginFailureReason.TimedOut
                        NumberAuthFailureReason.SdkFailure -> OneClickLoginFailureReason.SdkFailure
                        // An in-progress request reported by the SDK is shown to callers the same
                        // way as this coordinator's own mutex rejection.
                        NumberAuthFailureReason.AlreadyInProgress -> OneClickLoginFailureReason.AlreadyRunning
                    },
                    canRetry = tokenResult.reason == NumberAuthFailureReason.SdkFailure,
                    canUseOtherPhone = true,
                )
                is NumberAuthTokenResult.Unavailable -> failure(
                    operation = operation,
                    reason = OneClickLoginFailureReason.EnvironmentUnavailable,
                    canRetry = false,
                    canUseOtherPhone = true,
                )
            }
        } catch (exception: CancellationException) {
            // A release-triggered cancellation is returned as Cancelled instead of propagating;
            // since release set invalidated, publishState ignores the Failed state and the Idle
            // set by release stays.
            if (exception is ReleaseBeforeCommitCancellationException) {
                return failure(
                    operation = operation,
                    reason = OneClickLoginFailureReason.Cancelled,
                    canRetry = false,
                    canUseOtherPhone = true,
                )
            }
            // Any other cancellation, such as the caller's scope ending, resets state to Idle and
            // is rethrown so structured concurrency sees it.
            publishState(operation, OneClickLoginState.Idle)
            throw exception
        } catch (_: LinkageError) {
            // LinkageError (for example NoClassDefFoundError from the SDK) is treated as an
            // environment without one-click support rather than a crash.
            return failure(
                operation = operation,
                reason = OneClickLoginFailureReason.EnvironmentUnavailable,
                canRetry = false,
                canUseOtherPhone = true,
            )
        } catch (_: Exception) {
            // Any other exception from the SDK or the steps above counts as a retryable
            // SdkFailure.
            return failure(
                operation = operation,
                reason = OneClickLoginFailureReason.SdkFailure,
                canRetry = true,
                canUseOtherPhone = true,
            )
        } finally {
            // Runs for every outcome, success included, so the SDK login page never stays open
            // after login returns.
            client?.quitLoginPage()
            // releaseRequested is copied under the lock so that a release that arrived during the
            // run, even after commit began, frees the client here, after the page has been quit.
            var releaseOnFinish = false
            synchronized(activeOperationLock) {
                if (isCurrentOperationLocked(operation)) {
                    operation.phase = OperationPhase.Completed
                    activeOperation = null
                    releaseOnFinish = operation.releaseRequested
                }
            }
            if (releaseOnFinish) numberAuthClientProvider.releaseIfCreated()
            // Unlocked last, so a new login cannot start until this operation is cleared and any
            // requested client release has run.
            operationMutex.unlock()
        }
    }

    /**
     * 后端提交点显现之前可直接撤销；提交点之后只允许静默收尾，避免竞态撕裂已发生的登录状态。
     */
    fun release() {
        // Decisions are taken under the lock and acted on after it, so job cancellation and
        // quitLoginPage run without holding activeOperationLock.
        var releaseBeforeOperation = false
        var cancelBeforeCommit = false
        var preCommitJob: Job? = null
        var preCommitClient: NumberAuthClient? = null
        synchronized(activeOperationLock) {
            val operation = activeOperation
            // With no login running, the client is freed and the state reset to Idle right away.
            if (operation == null) {
                releaseBeforeOperation = true
            } else {
                // Marked for every phase so login's finally frees the client; past PreCommit
                // nothing else happens, letting the commit finish.
                operation.releaseRequested = true
                if (operation.phase == OperationPhase.PreCommit) {
                    // invalidated makes the next ensurePreCommitOperation throw and makes
                    // publishState ignore this operation.
                    operation.invalidated = true
                    preCommitJob = operation.cancellableJob
                    preCommitClient = operation.client
                    cancelBeforeCommit = true
                }
            }
        }
        if (releaseBeforeOperation) {
            numberAuthClientProvider.releaseIfCreated()
            mutableState.value = OneClickLoginState.Idle
            return
        }
        if (cancelBeforeCommit) {
            // cancellableJob is set only while exchange awaits its deferred; steps before that
            // stop at their next pre-commit check instead.
            preCommitJob?.cancel(ReleaseBeforeCommitCancellationException())
            preCommitClient?.quitLoginPage()
            // Set directly because publishState would now skip the invalidated operation.
            mutableState.value = OneClickLoginState.Idle
        }
    }

    /**
     * 换取会话；Activity 销毁或提交前 release 时取消尚未提交的换取。
     */
    private suspend fun exchange(
        operation: ActiveOperation,
        activity: Activity,
        accessToken: String,
        deviceFingerprint: String,
        deviceName: String,
    ): OneClickLoginResult = supervisorScope {
        // supervisorScope keeps a failing or cancelled exchange deferred from cancelling the
        // caller's scope; await rethrows its outcome here instead.
        ensurePreCommitOperation(operation)
        publishState(operation, OneClickLoginState.Exchanging)
        val request = OneClickLoginRequest(
            accessToken = accessToken,
            requestId = requestIdFactory(),
            deviceFingerprint = deviceFingerprint,
            deviceName = deviceName,
        )
        val activityLifecycle = activityLifecycleFactory(activity)
        val activityDestroyed = AtomicBoolean(false)
        // LAZY start means the job is registered for release and the destroy observer is installed
        // before any network call; await starts it, and a job cancelled before that never runs its
        // body.
        val exchangeDeferred = async(start = CoroutineStart.LAZY) {
            performExchange(
                activity = activity,
                operation = operation,
                activityLifecycle = activityLifecycle,
                destroyed = activityDestroyed,
                request = request,
            )
        }
        // Rechecked under the lock so a release between the token and this point is seen, and
        // storing the job lets a later release cancel it.
        synchronized(activeOperationLock) {
            ensurePreCommitOperationLocked(operation)
            operation.cancellableJob = exchangeDeferred
        }
        // Destruction cancels only while the phase is PreCommit; once beginCommit moves it to
        // Committing, destroying the Activity no longer interrupts the commit.
        val lifecycleRegistration = activityLifecycle.observeDestroyed(activity) {
            activityDestroyed.set(true)
            var canCancel = false
            synchronized(activeOperationLock) {
                canCancel = isCurrentOperationLocked(operation) &&
                    operation.phase == OperationPhase.PreCommit
            }
            if (canCancel) exchangeDeferred.cancel(ActivityDestroyedCancellationException())
        }
        // Covers an Activity that was already unusable before the observer was registered.
        if (!activityLifecycle.isUsable(activity)) {
            activityDestroyed.set(true)
            exchangeDeferred.cancel(ActivityDestroyedCancellationException())
        }
        try {
            exchangeDeferred.await()
        } catch (exception: CancellationException) {
            var invalidated = false
            synchronized(activeOperationLock) { invalidated = operation.invalidated }
            if (activityDestroyed.get() || invalidated) {
                failure(
                    operation = operation,
                    reason = OneClickLoginFailureReason.Cancelled,
                    canRetry = false,
                    canUseOtherPhone = true,
                )
            } else {
                throw exception
            }
        } finally {
            // Clears cancellableJob only if it is still this deferred, so a late release does not
            // try to cancel a finished job.
            lifecycleRegistration.unregister()
            synchronized(activeOperationLock) {
                if (isCurrentOperationLocked(operation) &&
                    operation.cancellableJob === exchangeDeferred
                ) {
                    operation.cancellableJob = null
                }
            }
        }
    }

    // Called inside the lazy deferred created by exchange; Activity destruction, release and
    // commit are all checked here before the session is persisted.
    internal suspend fun performExchange(
        activity: Activity,
        operation: ActiveOperation,
        activityLifecycle: NumberAuthActivityLifecycle,
        destroyed: AtomicBoolean,
        request: OneClickLoginRequest,
    ): OneClickLoginResult {
        var attempt: Int
        var session: UserSession? = null
        attempt = 0
        // With MAX_EXCHANGE_ATTEMPTS = 2: an IOException on attempt 0 leads to a retry, and a
        // second one on attempt 1 returns NetworkFailure.
        while (attempt < MAX_EXCHANGE_ATTEMPTS) {
                    // Both checks run before every attempt, so a destroyed Activity or a release
                    // stops the retry before another request is sent.
                    ensureActivityUsable(activity, activityLifecycle, destroyed)
                    ensurePreCommitOperation(operation)
            try {
                session = authRepository.requestOneClickSession(request)
                break
            } catch (exception: CancellationException) {
                // Rethrown so that cancellation is not counted as a failed attempt.
                throw exception
            } catch (exception: Exception) {
                        // A release during a failed request ends the run as a cancellation, not as
                        // a network or server failure.
                        ensurePreCommitOperation(operation)
                // hasCause walks the whole cause chain, so an IOException wrapped by the
                // repository still counts as a network failure; anything else fails at once as
                // ServerFailure.
                val networkFailure = exception.hasCause<IOException>()
                if (!networkFailure || attempt == MAX_EXCHANGE_ATTEMPTS - 1) {
                    return failure(
                        operation = operation,
                        reason = if (networkFailure) {
                            OneClickLoginFailureReason.NetworkFailure
                        } else {
                            OneClickLoginFailureReason.ServerFailure
                        },
                        canRetry = true,
                        canUseOtherPhone = true,
                    )
                }
            }
            attempt++
        }
        // The loop ends only through break after a session is set or through a return, so the
        // session is non-null here.
        val committedSession = session ?: error("One-click exchange produced no session")

        // 后端成功提交点之后才会到达这里；协程取消不得撕裂会话落库和全局状态收尾。
        return withContext(mainDispatcher) {
            // Rechecked on the main dispatcher, since the Activity may have been destroyed while
            // the request was in flight.
            ensureActivityUsable(activity, activityLifecycle, destroyed)
            // From here on, release and destruction no longer cancel, because the phase is
            // Committing.
            beginCommit(operation, activity, activityLifecycle, destroyed)
            try {
                // NonCancellable lets the session persistence finish even if the surrounding
                // deferred is cancelled.
                withContext(NonCancellable) {
                    authRepository.commitOneClickSession(committedSession)
                }
                // The phase is set to Completed before Succeeded is published, keeping the phase
                // and the state flow in step.
                synchronized(activeOperationLock) {
                    if (isCurrentOperationLocked(operation)) {
                        operation.phase = OperationPhase.Completed
                    }
                }
                publishState(operation, OneClickLoginState.Succeeded(committedSession))
                OneClickLoginResult.Success(committedSession)
            } catch (_: Exception) {
                // A failed commit also completes the phase, so release treats it like a finished
                // login, and it is reported as a retryable ServerFailure.
                synchronized(activeOperationLock) {
                    if (isCurrentOperationLocked(operation)) {
                        operation.phase = OperationPhase.Completed
                    }
                }
                failure(
                    operation = operation,
                    reason = OneClickLoginFailureReason.ServerFailure,
                    canRetry = true,
                    canUseOtherPhone = true,
                )
            }
        }
    }

    /**
     * 在同一把锁内再次确认 Activity 可用且操作仍处于提交前，然后进入提交阶段。
     */
    internal fun beginCommit(
        operation: ActiveOperation,
        activity: Activity,
        activityLifecycle: NumberAuthActivityLifecycle,
        destroyed: AtomicBoolean,
    ) {
        // Holding the same lock as release means either release sees PreCommit and invalidates, so
        // this throws, or it sees Committing and lets the commit run.
        synchronized(activeOperationLock) {
            // The destroyed flag and isUsable are checked inside the lock, so the destroy callback
            // cannot slip between the check and the phase change.
            if (destroyed.get() || !activityLifecycle.isUsable(activity)) {
                destroyed.set(true)
                throw ActivityDestroyedCancellationException()
            }
            ensurePreCommitOperationLocked(operation)
            operation.phase = OperationPhase.Committing
        }
    }

    /**
     * Activity 已销毁或不可用时标记销毁并取消换取。
     */
    internal fun ensureActivityUsable(
        activity: Activity,
        activityLifecycle: NumberAuthActivityLifecycle,
        destroyed: AtomicBoolean,
    ) {
        // Sets destroyed as well, so exchange's catch reports Cancelled even if the lifecycle
        // callback never fired.
        if (destroyed.get() || !activityLifecycle.isUsable(activity)) {
            destroyed.set(true)
            throw ActivityDestroyedCancellationException()
        }
    }

    private fun failure(
        operation: ActiveOperation? = null,
        reason: OneClickLoginFailureReason,
        canRetry: Boolean,
        canUseOtherPhone: Boolean = true,
    ): OneClickLoginResult.Failure {
        // Every failure builds the same result object for the state flow and for the return value.
        val failure = OneClickLoginFailure(reason, canRetry, canUseOtherPhone)
        // With no operation, the state is written only when no login is active, so a rejected call
        // cannot overwrite a running login's state.
        if (operation == null) {
            synchronized(activeOperationLock) {
                if (activeOperation == null) mutableState.value = OneClickLoginState.Failed(failure)
            }
        } else {
            publishState(operation, OneClickLoginState.Failed(failure))
        }
        return OneClickLoginResult.Failure(failure)
    }

    internal fun publishState(operation: ActiveOperation, state: OneClickLoginState) {
        synchronized(activeOperationLock) {
            // Updates from a replaced or invalidated operation are dropped without error.
            if (!isCurrentOperationLocked(operation) || operation.invalidated) return
            mutableState.value = state
        }
    }

    private fun ensurePreCommitOperation(operation: ActiveOperation) {
        synchronized(activeOperationLock) {
            ensurePreCommitOperationLocked(operation)
        }
    }

    // The caller must already hold activeOperationLock; any failed check throws the release
    // cancellation, which login turns into a Cancelled result.
    private fun ensurePreCommitOperationLocked(operation: ActiveOperation) {
        if (
            !isCurrentOperationLocked(operation) ||
            operation.invalidated ||
            operation.phase != OperationPhase.PreCommit
        ) {
            throw ReleaseBeforeCommitCancellationException()
        }
    }

    private inline fun <reified T : Throwable> Throwable.hasCause(): Boolean =
        generateSequence(this) { it.cause }.any { it is T }

    // Compares both identity and generation, so a stale ActiveOperation never passes as the
    // current one.
    internal fun isCurrentOperationLocked(operation: ActiveOperation): Boolean {
        return activeOperation === operation && activeOperation?.generation == operation.generation
    }

    // Private cancellation types let the catch blocks tell destruction and release apart from
    // cancellation coming from outside.
    private class ActivityDestroyedCancellationException : CancellationException()

    private class ReleaseBeforeCommitCancellationException : CancellationException()

    // Every var is read and written under activeOperationLock; invalidated and releaseRequested
    // only ever change from false to true.
    internal class ActiveOperation(val generation: Long) {
        var client: NumberAuthClient? = null
        var phase: OperationPhase = OperationPhase.PreCommit
        var invalidated: Boolean = false
        var releaseRequested: Boolean = false
        var cancellableJob: Job? = null
    }

    // The order is PreCommit, then Committing in beginCommit, then Completed; login's finally can
    // also move straight from PreCommit to Completed.
    internal enum class OperationPhase {
        PreCommit,
        Committing,
        Completed,
    }

    private companion object {
        const val MAX_EXCHANGE_ATTEMPTS = 2 // initial request + one transient retry
    }
}
