/*
 * Runs deadline callbacks on the main thread after a delay and returns a registration that cancels
 * the pending run.
 */
package com.belretix.selfmediastats.account

import android.os.Handler
import android.os.Looper

class AndroidNumberAuthDrainDeadlineScheduler : NumberAuthDrainDeadlineScheduler {
    /**
     * The handler is created on first use and is bound to the main looper.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun schedule(delayMillis: Long, onDeadline: () -> Unit): NumberAuthDrainDeadlineRegistration {
        // Each call gets its own Runnable, so cancelling removes only this deadline.
        val runnable = Runnable(onDeadline)
        mainHandler.postDelayed(runnable, delayMillis)
        return NumberAuthDrainDeadlineRegistration {
            mainHandler.removeCallbacks(runnable)
        }
    }
}
