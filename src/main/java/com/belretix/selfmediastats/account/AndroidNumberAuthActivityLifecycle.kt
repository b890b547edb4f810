/*
 * Adapts the Android activity lifecycle to the NumberAuthActivityLifecycle contract. It checks
 * whether an activity can still be used, and it watches one activity for destruction through
 * application-wide lifecycle callbacks. Each observation registers a callback on the Application.
 * That callback shares an AtomicBoolean with the returned registration, so whichever comes first,
 * destruction or cancellation, unregisters the callback and turns the other into a no-op.
 */
package com.belretix.selfmediastats.account

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class AndroidNumberAuthActivityLifecycle(
    private val application: Application,
) : NumberAuthActivityLifecycle {
    override fun isUsable(activity: Activity): Boolean =
        !activity.isFinishing && !activity.isDestroyed

    override fun observeDestroyed(
        activity: Activity,
        onDestroyed: () -> Unit,
    ): NumberAuthActivityRegistration {
        // The activity is held weakly so that the callback, which stays registered on the
        // Application, does not keep the activity reachable.
        val weakActivity = WeakReference(activity)
        val unregistered = AtomicBoolean(false)
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(destroyed: Activity) {
                // Only the observed activity triggers the callback, and only once.
                if (weakActivity.get() === destroyed && unregistered.compareAndSet(false, true)) {
                    // The callback unregisters before calling onDestroyed, so onDestroyed cannot
                    // be re-entered through this callback.
                    application.unregisterActivityLifecycleCallbacks(this)
                    onDestroyed()
                }
            }
        }
        application.registerActivityLifecycleCallbacks(callbacks)
        return NumberAuthActivityRegistration {
            // This is the same flag the callback uses, so cancelling twice, or after destruction,
            // does nothing.
            if (unregistered.compareAndSet(false, true)) {
                application.unregisterActivityLifecycleCallbacks(callbacks)
            }
        }
    }
}
