package com.belretix.selfmediastats.account

/**
 * Runs a callback block on whatever thread or queue the implementation chooses.
 */
interface NumberAuthCallbackExecutor {
    fun execute(block: () -> Unit)
}
