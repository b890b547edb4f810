/*
 * Sends a check-in reminder only when signed in and neither the cloud nor the local record shows a
 * check-in today.
 */
package com.belretix.selfmediastats.reminder

object CheckInReminderPolicy {
    fun shouldNotify(
        hasSession: Boolean,
        cloudCheckedInToday: Boolean?,
        localCheckedInToday: Boolean,
    ): Boolean = hasSession && cloudCheckedInToday != true && !localCheckedInToday
}
