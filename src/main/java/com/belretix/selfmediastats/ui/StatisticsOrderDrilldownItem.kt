/*
 * One deal counted in a drill-down, with its amount and optional receipt date.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import java.time.LocalDate

data class StatisticsOrderDrilldownItem(
    val deal: Deal,
    val amount: Double,
    val receivedAt: LocalDate? = null
)
