/*
 * Finds the next time the given clock time comes round in now's zone. A time equal to now, such as
 * 09:30 at exactly 09:30, moves to tomorrow.
 */
package com.belretix.selfmediastats.reminder

import java.time.LocalTime
import java.time.ZonedDateTime

object ReminderTimePolicy {
    fun nextOccurrence(now: ZonedDateTime, time: LocalTime): ZonedDateTime {
        val today = now.toLocalDate().atTime(time).atZone(now.zone)
        return if (today.isAfter(now)) today else today.plusDays(1)
    }
}
