/*
 * Adapts a no-argument clear callback into a step that takes a tombstone, ignores it and always
 * returns true.
 */
package com.belretix.selfmediastats.account

internal class ClearInvalidatedStep(
    private val clearInvalidatedSession: suspend () -> Unit
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") tombstone: String): Boolean {
        clearInvalidatedSession()
        return true
    }
}
