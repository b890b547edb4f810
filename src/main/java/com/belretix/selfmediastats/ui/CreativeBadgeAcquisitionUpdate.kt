/*
 * Groups the unlocked badge ids, the earned dates to persist by badge id, and the acquisitions
 * into one value.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate

internal data class CreativeBadgeAcquisitionUpdate(
    val unlockedIds: Set<String>,
    val earnedDatesToPersist: Map<String, LocalDate>,
    val acquisitions: List<CreativeBadgeAcquisition>,
)
