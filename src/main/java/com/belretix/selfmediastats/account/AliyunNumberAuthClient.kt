/*
 * Wraps a vendor number-auth bridge in a coroutine API for preparing the SDK, requesting one login
 * token at a time and releasing the bridge. All mutable state is guarded by stateLock, and vendor
 * bridge calls are made outside it. Vendor callbacks, lifecycle callbacks and deadlines are
 * re-dispatched onto callbackExecutor before they touch that state. A token request that ends on
 * this side after its vendor call was issued becomes a drain, which waits for the vendor's
 * terminal event. If a drain outlives its deadline, the capability guard is poisoned and
 * everything is torn down. release() is deferred until no request or drain remains, after which
 * isSafeToDisposeAfterRelease reports true.
 */
package com.belretix.selfmediastats.account

import android.app.Activity
import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.collections.ArrayDeque
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AliyunNumberAuthClient(
    applicationContext: Context,
    private val schemeSecret: String,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val bridgeFactory: (Context) -> AliyunNumberAuthBridge = { appContext ->
        AndroidAliyunNumberAuthBridge(appContext)
    },
    private val activityLifecycle: NumberAuthActivityLifecycle = AndroidNumberAuthActivityLifecycle(
        applicationContext.applicationContext as? Application ?: throw IllegalArgumentException(
            "Number auth requires an Application context"
        )
    ),
    internal val callbackExecutor: NumberAuthCallbackExecutor = AndroidMainThreadCallbackExecutor(),
    private val capabilityGuard: NumberAuthCapabilityGuard = ProcessNumberAuthCapability.guard,
    private val drainDeadlineScheduler: NumberAuthDrainDeadlineScheduler =
        AndroidNumberAuthDrainDeadlineScheduler(),
) : NumberAuthClient {
    // The bridge factory receives this application-level context, never the constructor argument
    // itself.
    private val appContext = applicationContext.applicationContext
    // Guards every mutable field below, including the fields of PendingRequest and DrainRequest.
    private val stateLock = Any()
    // Each token request takes the next value. Its listener tags events with that generation, so
    // late events from an earlier request never match the current pending request or drain.
    private val generationCounter = AtomicLong(0L)
    // Provider request ids whose operation has ended. Events carrying one are ignored. The list is
    // capped by addTombstoneLocked and cleared when the bridge is disposed or poisoned.
    private val tombstonedProviderRequestIds = ArrayDeque<String>()

    // Read without the lock on the main dispatcher and the callback executor. It is only set in
    // prepareAfterConsent, and only cleared on disposal or poisoning.
    @Volatile
    private var bridge: AliyunNumberAuthBridge? = null
    // The bridge whose preload has finished, by success, failure or timeout, so awaitLoginPreload
    // can answer Ready at once.
    private var preloadedBridge: AliyunNumberAuthBridge? = null
    // The in-flight preload shared by concurrent callers of prepareAfterConsent for the same
    // bridge.
    private var loginPreload: LoginPreload? = null

    // At most one token request awaits a result at a time; requestLoginToken refuses a second one.
    @Volatile
    private var pendingRequest: PendingRequest? = null

    // A request already finished on this side whose vendor call was issued. It blocks new requests
    // and disposal until its terminal event arrives or its deadline expires.
    @Volatile
    private var drainRequest: DrainRequest? = null

    // Set by release() and cleared only when the bridge is disposed or poisoned. While set,
    // preparation is blocked and token requests fail as AlreadyInProgress.
    @Volatile
    private var deferredRelease: Boolean = false

    // Set to true only after the bridge is dropped. Because release() sets deferredRelease first,
    // preparation stays blocked for good once release() has been called.
    @Volatile
    private var isSafeToDisposeAfterRelease: Boolean = false

    override fun isSafeToDisposeAfterRelease(): Boolean = isSafeToDisposeAfterRelease

    // The blank-secret and blocked checks run before switching dispatcher. Each later step
    // re-checks the blocked state under the lock, because release or poisoning can happen between
    // steps.
    override suspend fun prepareAfterConsent(): NumberAuthPreparationResult {
        if (isPreparationBlocked()) {
            return sdkUnavailablePreparation()
        }
        if (schemeSecret.isBlank()) {
            return NumberAuthPreparationResult.Unavailable(
                NumberAuthUnavailableReason.MissingConfiguration
            )
        }
        return withContext(mainDispatcher) {
            // A non-local return from inside synchronized leaves the lock before returning the
            // result.
            val existing: AliyunNumberAuthBridge? = synchronized(stateLock) {
                if (isPreparationBlockedLocked()) {
                    return@withContext sdkUnavailablePreparation()
                }
                bridge
            }
            // An already stored bridge is reused; only its preload is awaited.
            if (existing != null) {
                return@withContext awaitLoginPreload(existing)
            }

            // Holds a bridge that was created but not yet stored, so the catch blocks can clean it
            // up.
            var failedBridge: AliyunNumberAuthBridge? = null
            try {
                val created = bridgeFactory(appContext)
                failedBridge = created
                // Checked before initialize, so no time is spent initializing a bridge that would
                // be rejected.
                val accepted = synchronized(stateLock) {
                    !isPreparationBlockedLocked() && bridge == null
                }
                if (!accepted) {
                    cleanupRejectedBridge(created)
                    return@withContext sdkUnavailablePreparation()
                }
                if (!created.initialize(schemeSecret)) {
                    cleanupRejectedBridge(created)
                    return@withContext sdkUnavailablePreparation()
                }
                // Checked again because initialize runs outside the lock. A concurrent call may
                // have stored its own bridge meanwhile, or release may have started.
                val stored = synchronized(stateLock) {
                    if (isPreparationBlockedLocked() || bridge != null) {
                        false
                    } else {
                        bridge = created
                        true
                    }
                }
                if (!stored) {
                    cleanupRejectedBridge(created)
                    return@withContext sdkUnavailablePreparation()
                }
                // The client owns the bridge now; failures below must not dispose it.
                failedBridge = null
                awaitLoginPreload(created)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: LinkageError) {
                failedBridge?.let(::cleanupRejectedBridge)
                sdkUnavailablePreparation()
            } catch (_: Exception) {
                failedBridge?.let(::cleanupRejectedBridge)
                sdkUnavailablePreparation()
            }
        }
    }

    private fun isPreparationBlocked(): Boolean = synchronized(stateLock) {
        isPreparationBlockedLocked()
    }

    // The caller must hold stateLock. Preparation is blocked when the guard is poisoned, a release
    // is pending, or a release has completed.
    private fun isPreparationBlockedLocked(): Boolean =
        capabilityGuard.isPoisoned || deferredRelease || isSafeToDisposeAfterRelease()

    private fun sdkUnavailablePreparation(): NumberAuthPreparationResult.Unavailable =
        NumberAuthPreparationResult.Unavailable(NumberAuthUnavailableReason.SdkUnavailable)

    // Each vendor call is guarded separately, so one failure does not skip the remaining cleanup.
    private fun cleanupRejectedBridge(rejectedBridge: AliyunNumberAuthBridge) {
        ignoreVendorCleanup { rejectedBridge.setEventListener(null) }
        ignoreVendorCleanup { rejectedBridge.closeAuthorizationPage() }
        ignoreVendorCleanup { rejectedBridge.clearPreInfo() }
    }

    // Reports false before prepareAfterConsent has stored a bridge, after disposal, and on any
    // vendor error.
    override suspend fun isEnvironmentAvailable(): Boolean = withContext(mainDispatcher) {
        if (capabilityGuard.isPoisoned) {
            return@withContext false
        }
        try {
            bridge?.isEnvironmentAvailable() == true
        } catch (_: LinkageError) {
            false
        } catch (_: Exception) {
            false
        }
    }

    // Usability is checked here and again just before the vendor call, since the activity may
    // become unusable during setup. Pending requests, drains and pending releases each make this
    // fail as AlreadyInProgress.
    override suspend fun requestLoginToken(activity: Activity): NumberAuthTokenResult {
        if (capabilityGuard.isPoisoned) {
            return NumberAuthTokenResult.Unavailable(NumberAuthUnavailableReason.SdkUnavailable)
        }
        if (!activityLifecycle.isUsable(activity)) {
            return NumberAuthTokenResult.Unavailable(NumberAuthUnavailableReason.InvalidActivity)
        }
        return withContext(mainDispatcher) {
            val activeBridge = bridge
                ?: return@withContext NumberAuthTokenResult.Unavailable(
                    NumberAuthUnavailableReason.SdkUnavailable
                )
            val alreadyInProgress = synchronized(stateLock) {
                pendingRequest != null || drainRequest != null || deferredRelease
            }
            if (alreadyInProgress) {
                return@withContext NumberAuthTokenResult.Failed(
                    NumberAuthFailureReason.AlreadyInProgress
                )
            }

            suspendCancellableCoroutine { continuation ->
                lateinit var pending: PendingRequest
                // The listener reads pending lazily. It is registered only after pending is
                // assigned, so the lateinit is always initialized when an event arrives.
                val listener = AliyunNumberAuthEventListener { event ->
                    callbackExecutor.execute {
                        handleEvent(pending.generation, event)
                    }
                }
                // Published before the listener is set, so the first event can find it.
                pending = PendingRequest(
                    generation = generationCounter.incrementAndGet(),
                    activity = WeakReference(activity),
                    continuation = continuation,
                )
                synchronized(stateLock) {
                    pendingRequest = pending
                }
                activeBridge.setEventListener(listener)
                // Destroying the activity cancels the request and closes the authorization page.
                val registration = activityLifecycle.observeDestroyed(activity) {
                    callbackExecutor.execute {
                        completePending(
                            pending = pending,
                            result = NumberAuthTokenResult.Cancelled,
                            closeAuthorizationPage = true,
                        )
                    }
                }
                // The request may already have been completed between publishing and registering.
                // In that case no completion path would unregister the observer, so it is
                // unregistered here.
                val retainedRegistration = synchronized(stateLock) {
                    if (pendingRequest === pending) {
                        pending.activityRegistration = registration
                        true
                    } else {
                        false
                    }
                }
                if (!retainedRegistration) {
                    registration.unregister()
                }

                // Clearing with no terminal id turns an issued request into a drain, which keeps
                // the listener attached. Otherwise the listener is removed.
                continuation.invokeOnCancellation {
                    callbackExecutor.execute {
                        clearPending(pending, providerRequestId = null)
                        closeAuthorizationPage(activeBridge)
                    }
                }

                if (!activityLifecycle.isUsable(activity)) {
                    completePending(pending, NumberAuthTokenResult.Cancelled, true)
                    return@suspendCancellableCoroutine
                }

                // vendorRequestIssued is set before requestLoginToken is called. Any completion
                // from that point, including the catch blocks after a throw, therefore becomes a
                // drain awaiting a terminal event.
                try {
                    activeBridge.configureAuthorizationUi(activity)
                    synchronized(stateLock) {
                        if (pendingRequest === pending) {
                            pending.vendorRequestIssued = true
                        }
                    }
                    activeBridge.requestLoginToken(
                        activity = activity,
                        timeoutMillis = TOKEN_TIMEOUT_MILLIS,
                    )
                    // If no AuthPageStarted arrives within 7_000 ms, the request fails as
                    // TimedOut.
                    scheduleAuthPageStartDeadline(pending)
                } catch (_: LinkageError) {
                    completePending(
                        pending = pending,
                        result = NumberAuthTokenResult.Unavailable(
                            NumberAuthUnavailableReason.SdkUnavailable
                        ),
                        closeAuthorizationPage = true,
                    )
                } catch (_: Exception) {
                    completePending(
                        pending = pending,
                        result = NumberAuthTokenResult.Failed(NumberAuthFailureReason.SdkFailure),
                        closeAuthorizationPage = true,
                    )
                }
            }
        }
    }

    // One preload runs per bridge, and the first caller starts it. The result is Ready whenever
    // the bridge is still current and nothing is blocked, whether the preload succeeded, failed or
    // timed out.
    private suspend fun awaitLoginPreload(
        activeBridge: AliyunNumberAuthBridge,
    ): NumberAuthPreparationResult {
        var startedHere = false
        val preload = synchronized(stateLock) {
            if (isPreparationBlockedLocked() || bridge !== activeBridge) {
                return sdkUnavailablePreparation()
            }
            if (preloadedBridge === activeBridge) {
                return NumberAuthPreparationResult.Ready
            }
            // An in-flight preload for the same bridge is joined. Otherwise a new record replaces
            // the current one, and this caller starts it.
            loginPreload?.takeIf { it.bridge === activeBridge } ?: LoginPreload(activeBridge).also {
                loginPreload = it
                startedHere = true
            }
        }
        if (startedHere) {
            try {
                // A throwing call completes the preload immediately, so waiters do not sit out the
                // full wait.
                activeBridge.preloadLogin(timeoutMillis = PRELOAD_TIMEOUT_MILLIS) {
                    callbackExecutor.execute { completeLoginPreload(preload) }
                }
            } catch (cancelled: CancellationException) {
                completeLoginPreload(preload)
                throw cancelled
            } catch (_: LinkageError) {
                completeLoginPreload(preload)
            } catch (_: Exception) {
                completeLoginPreload(preload)
            }
        }
        // Bound the wait in case the vendor never reports the preload result.
        val completed = withTimeoutOrNull(PRELOAD_WAIT_TIMEOUT_MILLIS) {
            preload.completion.await()
            true
        } == true
        // A preload that did not finish in time is finished here so other waiters are released.
        if (!completed) {
            completeLoginPreload(preload)
        }
        // Re-checked because release or poisoning may have happened while waiting.
        return synchronized(stateLock) {
            if (isPreparationBlockedLocked() || bridge !== activeBridge) {
                sdkUnavailablePreparation()
            } else {
                NumberAuthPreparationResult.Ready
            }
        }
    }

    // Only the current record updates state, and completing an already completed deferred has no
    // effect, so repeated calls from the callback, catch and timeout paths are harmless. A
    // timed-out preload still marks the bridge as preloaded.
    private fun completeLoginPreload(preload: LoginPreload) {
        synchronized(stateLock) {
            if (loginPreload === preload) {
                loginPreload = null
                if (bridge === preload.bridge && !isPreparationBlockedLocked()) {
                    preloadedBridge = preload.bridge
                }
            }
        }
        preload.completion.complete(Unit)
    }

    // Forgets preload state for the given bridge and wakes its waiters. With a release pending,
    // those waiters then return SdkUnavailable.
    private fun clearLoginPreload(activeBridge: AliyunNumberAuthBridge?) {
        val inFlight = synchronized(stateLock) {
            if (preloadedBridge === activeBridge) {
                preloadedBridge = null
            }
            loginPreload?.let { preload ->
                if (preload.bridge === activeBridge) {
                    loginPreload = null
                    preload
                } else {
                    null
                }
            }
        }
        inFlight?.completion?.complete(Unit)
    }

    // Runs on the executor. It cancels the pending request if there is one, otherwise it only
    // closes any open page.
    override fun quitLoginPage() {
        callbackExecutor.execute {
            val pending = synchronized(stateLock) {
                pendingRequest
            }
            if (pending != null) {
                completePending(
                    pending = pending,
                    result = NumberAuthTokenResult.Cancelled,
                    closeAuthorizationPage = true,
                )
            } else {
                bridge?.let(::closeAuthorizationPage)
            }
        }
    }

    // When poisoned, cleanup runs again and Released is returned. Otherwise the attempt is queued.
    // If the executor runs it inline, it may already have succeeded; if not, Deferred is returned,
    // and later success shows in isSafeToDisposeAfterRelease.
    override fun release(): NumberAuthReleaseDisposition {
        if (capabilityGuard.isPoisoned) {
            cleanupPoisonedCapability()
            return NumberAuthReleaseDisposition.Released
        }
        synchronized(stateLock) {
            deferredRelease = true
            isSafeToDisposeAfterRelease = false
        }
        callbackExecutor.execute {
            attemptDeferredRelease()
        }
        return if (isSafeToDisposeAfterRelease()) {
            NumberAuthReleaseDisposition.Released
        } else {
            NumberAuthReleaseDisposition.Deferred
        }
    }

    // Drain events are handled first. An event for any other generation is dropped, and an event
    // arriving after the activity is gone cancels the request.
    internal fun handleEvent(generation: Long, event: AliyunNumberAuthEvent) {
        if (capabilityGuard.isPoisoned) return
        if (handleDrainEvent(generation, event)) return
        val pending = synchronized(stateLock) {
            pendingRequest?.takeIf { it.generation == generation }
        } ?: return
        val activity = pending.activity.get()
        if (activity == null || !activityLifecycle.isUsable(activity)) {
            completePending(pending, NumberAuthTokenResult.Cancelled, true)
            return
        }

        // AuthPageStarted only binds the provider id. Terminal events are accepted only while the
        // request is current and their id is not tombstoned.
        when (event) {
            AliyunNumberAuthEvent.Ignored -> Unit
            is AliyunNumberAuthEvent.AuthPageStarted ->
                bindProviderRequestId(pending, event.providerRequestId)
            is AliyunNumberAuthEvent.TokenSucceeded ->
                if (isCurrentOperationTerminal(pending, event.providerRequestId)) {
                    completePending(
                        pending = pending,
                        result = NumberAuthTokenResult.Success(event.accessToken),
                        closeAuthorizationPage = false,
                        terminalProviderRequestId = event.providerRequestId,
                    )
                }
            is AliyunNumberAuthEvent.Completed ->
                if (isCurrentOperationTerminal(pending, event.providerRequestId)) {
                    completePending(
                        pending = pending,
                        result = event.result,
                        closeAuthorizationPage = false,
                        terminalProviderRequestId = event.providerRequestId,
                    )
                }
        }
    }

    // Returns true for every event of the drain's generation, even one that is not consumed, so it
    // is never re-handled as a pending-request event. The first non-tombstoned AuthPageStarted id
    // is recorded.
    private fun handleDrainEvent(
        generation: Long,
        event: AliyunNumberAuthEvent,
    ): Boolean {
        var handled = false
        var consumed = false
        var registrationToCancel: NumberAuthDrainDeadlineRegistration? = null
        // Called only under stateLock. Any terminal event with a non-tombstoned id ends the drain
        // and tombstones both that id and the recorded one.
        fun consumeIfCurrent(drain: DrainRequest, providerRequestId: String) {
            if (!tombstonedProviderRequestIds.contains(providerRequestId)) {
                drain.providerRequestId?.let(::addTombstoneLocked)
                addTombstoneLocked(providerRequestId)
                registrationToCancel = drain.deadlineRegistration
                drainRequest = null
                consumed = true
            }
        }
        synchronized(stateLock) {
            val drain = drainRequest
            if (drain == null || drain.generation != generation) return@synchronized
            handled = true
            when (event) {
                AliyunNumberAuthEvent.Ignored -> Unit
                is AliyunNumberAuthEvent.AuthPageStarted ->
                    if (!tombstonedProviderRequestIds.contains(event.providerRequestId) &&
                        drain.providerRequestId == null
                    ) {
                        drain.providerRequestId = event.providerRequestId
                    }
                is AliyunNumberAuthEvent.TokenSucceeded ->
                    consumeIfCurrent(drain, event.providerRequestId)
                is AliyunNumberAuthEvent.Completed ->
                    consumeIfCurrent(drain, event.providerRequestId)
            }
        }
        // The deadline is cancelled outside the lock, as are the bridge calls below.
        registrationToCancel?.cancel()
        if (consumed) {
            // The drained vendor operation has ended; detach the listener.
            ignoreVendorCleanup { bridge?.setEventListener(null) }
        }
        // A release that was waiting on this drain is retried now.
        if (consumed && deferredRelease) {
            attemptDeferredRelease()
        }
        return handled
    }

    // A pending request is cancelled first, and it may become a drain. While a drain exists, only
    // the page is closed, and the retry happens when the drain is consumed. If clearPreInfo
    // throws, the release stays deferred.
    private fun attemptDeferredRelease() {
        synchronized(stateLock) {
            pendingRequest
        }?.let { pending ->
            completePending(pending, NumberAuthTokenResult.Cancelled, true)
        }
        val draining = synchronized(stateLock) {
            drainRequest != null
        }
        if (draining) {
            bridge?.let(::closeAuthorizationPage)
            return
        }

        val activeBridge = bridge
        try {
            activeBridge?.clearPreInfo()
        } catch (_: LinkageError) {
            return
        } catch (_: Exception) {
            return
        }
        clearLoginPreload(activeBridge)

        // Dispose of the bridge only if no operation started while the vendor
        // cleanup above ran.
        synchronized(stateLock) {
            if (
                drainRequest != null ||
                pendingRequest != null ||
                !deferredRelease
            ) {
                return
            }
            tombstonedProviderRequestIds.clear()
            bridge = null
            deferredRelease = false
            isSafeToDisposeAfterRelease = true
        }
    }

    // The first non-tombstoned id wins. The page has started, so the start deadline is taken out
    // under the lock and cancelled outside it.
    private fun bindProviderRequestId(
        expected: PendingRequest,
        providerRequestId: String,
    ) {
        val registration =
            synchronized(stateLock) {
                if (pendingRequest !== expected) {
                    return@synchronized null
                }
                if (tombstonedProviderRequestIds.contains(providerRequestId)) {
                    return@synchronized null
                }
                val registration =
                    if (expected.providerRequestId == null) {
                        expected.providerRequestId = providerRequestId
                        expected.startDeadlineRegistration
                            .also { expected.startDeadlineRegistration = null }
                    } else {
                        null
                    }
                registration
            }
        registration?.cancel()
    }

    // The generation check also rejects a request that a newer generation has superseded.
    private fun isCurrentOperationTerminal(
        expected: PendingRequest,
        providerRequestId: String,
    ): Boolean =
        synchronized(stateLock) {
            pendingRequest === expected &&
                expected.generation == generationCounter.get() &&
                !tombstonedProviderRequestIds.contains(providerRequestId)
        }

    // clearPending succeeds only once per request, so races between destroy, quit, deadlines,
    // cancellation and events resume the continuation at most once. The isActive check skips a
    // continuation that has already been cancelled.
    private fun completePending(
        pending: PendingRequest,
        result: NumberAuthTokenResult,
        closeAuthorizationPage: Boolean,
        terminalProviderRequestId: String? = null,
    ) {
        if (!clearPending(pending, terminalProviderRequestId)) return
        if (closeAuthorizationPage) {
            bridge?.let(::closeAuthorizationPage)
        }
        if (pending.continuation.isActive) {
            pending.continuation.resume(result)
        }
    }

    // Returns false if expected is no longer pending. With a terminal id, the ids are tombstoned
    // and the listener is removed. Without one but with an issued vendor request, a drain is
    // created, the listener is kept, and a 7_000 ms deadline is scheduled. Otherwise the listener
    // is simply removed.
    private fun clearPending(
        expected: PendingRequest,
        providerRequestId: String? = null,
    ): Boolean {
        var requestToDrain: DrainRequest? = null
        var removeListenerNow = true
        var activityRegistrationToCancel: NumberAuthActivityRegistration? = null
        var startDeadlineToCancel: NumberAuthDrainDeadlineRegistration? = null
        synchronized(stateLock) {
            if (pendingRequest !== expected) return false
            pendingRequest = null
            val stableProviderRequestId = expected.providerRequestId
            if (providerRequestId != null) {
                stableProviderRequestId?.let(::addTombstoneLocked)
                addTombstoneLocked(providerRequestId)
            } else if (expected.vendorRequestIssued) {
                DrainRequest(expected.generation).also { request ->
                    request.providerRequestId = stableProviderRequestId
                    drainRequest = request
                    requestToDrain = request
                }
                removeListenerNow = false
            }
            activityRegistrationToCancel = expected.activityRegistration
            startDeadlineToCancel = expected.startDeadlineRegistration
            expected.startDeadlineRegistration = null
        }
        activityRegistrationToCancel?.unregister()
        startDeadlineToCancel?.cancel()
        if (removeListenerNow) {
            ignoreVendorCleanup { bridge?.setEventListener(null) }
        }
        requestToDrain?.let(::scheduleDrainDeadline)
        return true
    }

    // The registration is kept only while the request is still pending with no provider id and no
    // poisoning; otherwise it is cancelled at once.
    private fun scheduleAuthPageStartDeadline(pending: PendingRequest) {
        val registration = drainDeadlineScheduler.schedule(AUTH_PAGE_START_TIMEOUT_MILLIS) {
            callbackExecutor.execute { expirePendingBeforeAuthPage(pending.generation) }
        }
        val retained = synchronized(stateLock) {
            if (pendingRequest === pending &&
                pending.providerRequestId == null &&
                !capabilityGuard.isPoisoned
            ) {
                pending.startDeadlineRegistration = registration
                true
            } else {
                false
            }
        }
        if (!retained) {
            registration.cancel()
        }
    }

    // Acts only while the same generation is still waiting for its page to start.
    private fun expirePendingBeforeAuthPage(generation: Long) {
        val pending = synchronized(stateLock) {
            pendingRequest?.takeIf {
                it.generation == generation && it.providerRequestId == null
            }
        } ?: return
        completePending(
            pending = pending,
            result = NumberAuthTokenResult.Failed(NumberAuthFailureReason.TimedOut),
            closeAuthorizationPage = true,
        )
    }

    // Kept only while this drain is current and the guard is not poisoned; otherwise cancelled at
    // once.
    private fun scheduleDrainDeadline(drain: DrainRequest) {
        val registration = drainDeadlineScheduler.schedule(DRAIN_DEADLINE_MILLIS) {
            callbackExecutor.execute { expireDrain(drain.generation) }
        }
        val retained = synchronized(stateLock) {
            if (drainRequest === drain && !capabilityGuard.isPoisoned) {
                drain.deadlineRegistration = registration
                true
            } else {
                false
            }
        }
        if (!retained) {
            registration.cancel()
        }
    }

    // A drain that is still present when its deadline fires means the vendor never ended the
    // operation. The guard is poisoned, which blocks preparation and token requests from then on.
    private fun expireDrain(generation: Long) {
        val hadPendingDrain = synchronized(stateLock) {
            drainRequest?.takeIf { it.generation == generation }?.also {
                it.deadlineRegistration = null
                drainRequest = null
                pendingRequest = null
                tombstonedProviderRequestIds.clear()
                capabilityGuard.poison()
            } != null
        }
        if (!hadPendingDrain) return
        cleanupPoisonedCapability()
    }

    // Resets all state under the lock and marks the client safe to dispose. Preload waiters are
    // woken and vendor cleanup runs outside the lock.
    private fun cleanupPoisonedCapability() {
        val inFlight: LoginPreload?
        val activeBridge: AliyunNumberAuthBridge?
        synchronized(stateLock) {
            drainRequest?.deadlineRegistration?.cancel()
            drainRequest = null
            pendingRequest?.activityRegistration?.unregister()
            pendingRequest = null
            tombstonedProviderRequestIds.clear()
            preloadedBridge = null
            inFlight = loginPreload
            loginPreload = null
            deferredRelease = false
            isSafeToDisposeAfterRelease = true
            activeBridge = bridge
            bridge = null
        }
        inFlight?.completion?.complete(Unit)
        // Best-effort vendor cleanup; each call is guarded separately.
        ignoreVendorCleanup { activeBridge?.setEventListener(null) }
        ignoreVendorCleanup { activeBridge?.closeAuthorizationPage() }
        ignoreVendorCleanup { activeBridge?.clearPreInfo() }
    }

    /** Caller must hold [stateLock]. Keeps only the most recent [MAX_TOMBSTONES] ids. */
    private fun addTombstoneLocked(providerRequestId: String) {
        // Removing the id first moves a repeated id to the newest end instead of storing it twice.
        // With 16 ids present, adding a 17th evicts the oldest.
        tombstonedProviderRequestIds.remove(providerRequestId)
        tombstonedProviderRequestIds.addLast(providerRequestId)
        while (tombstonedProviderRequestIds.size > MAX_TOMBSTONES) {
            tombstonedProviderRequestIds.removeFirst()
        }
    }

    internal fun closeAuthorizationPage(activeBridge: AliyunNumberAuthBridge) {
        ignoreVendorCleanup { activeBridge.closeAuthorizationPage() }
    }

    // Both LinkageError and Exception are swallowed, so cleanup never throws into its caller.
    private fun ignoreVendorCleanup(action: () -> Unit) {
        try {
            action()
        } catch (_: LinkageError) {
            // Vendor cleanup is best-effort.
        } catch (_: Exception) {
            // Vendor cleanup is best-effort.
        }
    }

    private class LoginPreload(
        val bridge: AliyunNumberAuthBridge,
        val completion: CompletableDeferred<Unit> = CompletableDeferred(),
    )

    // Its mutable fields are only written under stateLock.
    private class PendingRequest(
        val generation: Long,
        val activity: WeakReference<Activity>,
        val continuation: CancellableContinuation<NumberAuthTokenResult>,
    ) {
        var providerRequestId: String? = null
        var activityRegistration: NumberAuthActivityRegistration? = null
        var startDeadlineRegistration: NumberAuthDrainDeadlineRegistration? = null
        var vendorRequestIssued: Boolean = false

        /**
         * The provider id is left out of the string form.
         */
        override fun toString(): String =
            "${PendingRequest::class.java.simpleName}(" +
                "generation=$generation, " +
                "providerRequestId=<redacted>)"
    }

    private class DrainRequest(
        val generation: Long,
    ) {
        var providerRequestId: String? = null
        var deadlineRegistration: NumberAuthDrainDeadlineRegistration? = null

        override fun toString(): String =
            "${DrainRequest::class.java.simpleName}(" +
                "generation=$generation, " +
                "providerRequestId=<redacted>)"
    }

    private companion object {
        /**
         * The Int timeouts are passed to the bridge. Both derived deadlines come to 5_000 + 2_000
         * = 7_000 ms, the same as PRELOAD_WAIT_TIMEOUT_MILLIS.
         */
        const val TOKEN_TIMEOUT_MILLIS = 5_000
        const val PRELOAD_TIMEOUT_MILLIS = 5_000
        const val PRELOAD_WAIT_TIMEOUT_MILLIS = 7_000L
        const val VENDOR_TIMEOUT_SAFETY_MILLIS = 2_000L
        const val MAX_TOMBSTONES = 16

        /** Deadline for the auth page to start after a token request. */
        const val AUTH_PAGE_START_TIMEOUT_MILLIS =
            TOKEN_TIMEOUT_MILLIS.toLong() + VENDOR_TIMEOUT_SAFETY_MILLIS

        /** Deadline for a drained vendor operation to report its terminal event. */
        const val DRAIN_DEADLINE_MILLIS =
            TOKEN_TIMEOUT_MILLIS.toLong() + VENDOR_TIMEOUT_SAFETY_MILLIS
    }
}
