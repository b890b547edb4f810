package com.belretix.selfmediastats.account

interface NumberAuthDrainDeadlineRegistration {
    /**
     * Cancels the pending deadline so its onDeadline callback is not meant to fire.
     */
    fun cancel()
}
