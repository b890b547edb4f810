package com.belretix.selfmediastats.account

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Prepares the number-authentication client in the background once consent is granted.
 */
class NumberAuthStartupPreloader(
    private val numberAuthClientProvider: NumberAuthClientProvider,
    private val consentStore: NumberAuthConsentStore,
    private val scope: CoroutineScope
) {
    /**
     * Non-null only while a preload is pending or running; always read and written under
     * preloadLock.
     */
    private var preloadJob: Job? = null
    private val preloadLock = Any()
    private val preparing = AtomicBoolean(false)

    fun isPreparing(): Boolean = preparing.get()

    /** Starts a preload that runs only if consent is already stored. */
    fun preloadOnAppStart() {
        startPreload(requireStoredConsent = true)
    }

    /** Same as [preloadOnAppStart]. */
    fun preloadIfConsented() {
        preloadOnAppStart()
    }

    /** Starts a preload without checking stored consent and waits for it to finish. */
    suspend fun awaitPreloadAfterConsent() {
        startPreload(requireStoredConsent = false).join()
    }

    /** Stores the consent; granting starts a preload, revoking cancels it and releases the client. */
    fun onConsentChanged(granted: Boolean) {
        try {
            // A failure to store consent is ignored; the preload or release below still follows
            // the granted value.
            consentStore.setConsentGranted(granted)
        } catch (e: Exception) {
        }
        if (granted) startPreload(requireStoredConsent = false)
        else cancelPreloadAndRelease()
    }

    private fun startPreload(requireStoredConsent: Boolean): Job {
        val job = synchronized(preloadLock) {
            // Lazy start lets the job be recorded and its completion hook attached under the lock
            // before its body runs. An existing job is reused whatever requireStoredConsent says.
            preloadJob ?: scope.launch(start = CoroutineStart.LAZY) {
                try {
                    if (requireStoredConsent && !consentStore.hasGrantedConsent()) return@launch
                    numberAuthClientProvider.getAfterConsent().prepareAfterConsent()
                } catch (error: CancellationException) {
                    // Rethrown so cancelPreloadAndRelease can actually stop the preload.
                    throw error
                } catch (error: LinkageError) {
                    // Preload failures are ignored.
                } catch (error: Exception) {
                    // Preload failures are ignored.
                }
            }.also { created ->
                preparing.set(true)
                preloadJob = created
                created.invokeOnCompletion {
                    synchronized(preloadLock) {
                        // A cancelled job finishing after a newer one was recorded must not clear
                        // that newer job.
                        if (preloadJob === created) {
                            preloadJob = null
                            preparing.set(false)
                        }
                    }
                }
            }
        }
        // Started outside the lock; starting an already active job has no effect.
        job.start()
        return job
    }

    private fun cancelPreloadAndRelease() {
        val jobToCancel = synchronized(preloadLock) {
            preloadJob?.also { preloadJob = null }
        }
        preparing.set(false)
        jobToCancel?.cancel()
        try {
            numberAuthClientProvider.releaseIfCreated()
        } catch (e: LinkageError) {
        } catch (e: Exception) {
        }
    }
}
