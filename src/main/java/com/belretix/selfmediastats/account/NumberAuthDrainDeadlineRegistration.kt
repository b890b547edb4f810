/*
 * A handle returned when a drain deadline is scheduled; cancel withdraws that schedule.
 */
package com.belretix.selfmediastats.account

fun interface NumberAuthDrainDeadlineRegistration {
    fun cancel()
}
