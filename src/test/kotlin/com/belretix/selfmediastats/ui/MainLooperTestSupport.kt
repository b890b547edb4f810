package com.belretix.selfmediastats.ui

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Runs [work] (store and stub set-up or clean-up of a UI test) off the main thread while the test
 * thread keeps the main looper going. DataStore runs an edit's transform in its caller's context: an
 * edit the app began on the main thread, even one a finished test left queued, waits for the main
 * looper, and a plain runBlocking here would wait for it forever.
 */
internal fun <T> whilePumpingMainLooper(work: suspend () -> T): T {
    val done = CoroutineScope(Dispatchers.IO).async { work() }
    while (!done.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { done.await() }
}
