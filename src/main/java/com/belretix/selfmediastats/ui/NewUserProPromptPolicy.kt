/*
 * Shows the new-user Pro prompt only with a session and an eligible, unclaimed offer that allows
 * reminders. A deferral hides it on that exact day only, so a null or earlier date lets it show.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.NewUserProOffer
import java.time.LocalDate

object NewUserProPromptPolicy {
    fun shouldShow(
        hasSession: Boolean,
        offer: NewUserProOffer,
        deferredDate: LocalDate?,
        today: LocalDate
    ): Boolean =
        hasSession &&
            offer.eligible &&
            !offer.claimed &&
            offer.reminderAllowed &&
            deferredDate != today
}
