/*
 * Schedules a callback after a delay in milliseconds and returns a handle that can cancel it.
 */
package com.belretix.selfmediastats.account

interface NumberAuthDrainDeadlineScheduler {
    fun schedule(
        delayMillis: Long,
        onDeadline: () -> Unit
    ): NumberAuthDrainDeadlineRegistration
}
