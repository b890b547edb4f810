/*
 * Hands out one shared number-auth client, creating it with the factory on first demand and
 * reusing it afterwards. Both getAfterConsent and releaseIfCreated lock on the provider, so
 * creating, swapping and releasing initializedClient never interleave. Once the process guard is
 * poisoned, any held client is dropped, and released first unless it already reports safe to
 * dispose. From then on every call gets the same SdkUnavailable client and the factory is not
 * called.
 */
package com.belretix.selfmediastats.account

class LazyNumberAuthClientProvider(
    private val capabilityGuard: NumberAuthCapabilityGuard = ProcessNumberAuthCapability.guard,
    private val factory: () -> NumberAuthClient
) : NumberAuthClientProvider {
    private val poisonedClient = UnavailableNumberAuthClient(
        NumberAuthUnavailableReason.SdkUnavailable
    )
    @Volatile
    private var initializedClient: NumberAuthClient? = null

    override fun getAfterConsent(): NumberAuthClient = synchronized(this) {
        if (capabilityGuard.isPoisoned) {
            discardInitializedClientAfterPoisonLocked()
            return@synchronized poisonedClient
        }
        // A cached client that already reports safe to dispose after release counts as spent, so
        // it is replaced by a fresh factory call.
        initializedClient?.takeIf { it.isSafeToDisposeAfterRelease() }
            ?.let { initializedClient = null }
        val client = initializedClient ?: factory()
        initializedClient = client
        client
    }

    private fun discardInitializedClientAfterPoisonLocked() {
        val client = initializedClient ?: return
        try {
            // Only a client that still needs cleanup is released; one already safe to dispose is
            // just dropped.
            if (!client.isSafeToDisposeAfterRelease()) client.release()
        } catch (_: LinkageError) {
            // The process guard is poisoned; dropping the local reference is safest.
        } catch (_: Exception) {
            // Poisoning availability must not escalate SDK cleanup into a crash.
        } finally {
            initializedClient = null
        }
    }

    override fun releaseIfCreated() {
        synchronized(this) {
            initializedClient?.let { client ->
                val disposition = client.release()
                // After a Deferred release the reference is kept unless the client already counts
                // as disposable, so a later release or poison pass can still reach it.
                if (disposition == NumberAuthReleaseDisposition.Released ||
                    client.isSafeToDisposeAfterRelease()
                ) {
                    initializedClient = null
                }
            }
        }
    }
}
