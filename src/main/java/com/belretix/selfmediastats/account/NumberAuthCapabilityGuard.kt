/*
 * A one-way switch that marks number auth unusable. After poison, isPoisoned reads true on any
 * thread, and nothing here resets it.
 */
package com.belretix.selfmediastats.account

import java.util.concurrent.atomic.AtomicBoolean

class NumberAuthCapabilityGuard {
    private val poisoned = AtomicBoolean(false)

    val isPoisoned: Boolean
        get() = poisoned.get()

    fun poison() {
        poisoned.set(true)
    }
}
