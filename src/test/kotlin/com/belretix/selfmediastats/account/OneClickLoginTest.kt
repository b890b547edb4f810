/*
 * Drives one-click login through the coordinator on a Robolectric device, with the provider and
 * SDK client wired as the application wires them. The device offers no SIM or mobile network, so
 * login ends as an environment failure that still offers another phone. A direct token request
 * returns Unavailable.
 */
package com.belretix.selfmediastats.account

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneClickLoginTest {
    @Test
    fun oneClickLoginReportsUnavailableAndOffersAnotherPhone() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val guard = ProcessNumberAuthCapability.guard
        // Built as SelfMediaStatsApplication builds it; any non-blank key selects the SDK client.
        val provider = LazyNumberAuthClientProvider(capabilityGuard = guard) {
            AliyunNumberAuthClient(applicationContext = app, schemeSecret = "test-key", capabilityGuard = guard)
        }
        // The auth API points at port 1 on loopback, where this test starts no server.
        val repository = AuthRepository(HttpAuthApi.create("http://127.0.0.1:1/api"), SessionStore(app))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val result = OneClickLoginCoordinator(provider, repository).login(activity, true, "fingerprint", "device")
        // The cast fails the test if login returned anything but a Failure.
        val failure = (result as OneClickLoginResult.Failure).failure
        assertEquals(OneClickLoginFailureReason.EnvironmentUnavailable, failure.reason)
        assertTrue(failure.canUseOtherPhone)
        // A token request on this device also ends as unavailable rather than waiting.
        assertEquals(
            NumberAuthTokenResult.Unavailable(NumberAuthUnavailableReason.NoSimOrMobileNetwork),
            provider.getAfterConsent().requestLoginToken(activity),
        )
    }
}
