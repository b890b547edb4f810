package com.belretix.selfmediastats.account

import android.os.Handler
import android.os.Looper

/**
 * Runs number-auth callbacks on the main thread: at once when already there, otherwise posted to
 * the main looper.
 */
class AndroidMainThreadCallbackExecutor : NumberAuthCallbackExecutor {
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(block: () -> Unit) {
        if (Looper.myLooper() === Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}
