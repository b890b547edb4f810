package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CostMode
import java.time.Instant

/** UI state holding the raw input of the project form. */
data class ProjectFormState(
    val counterparty: String = "",
    val projectName: String = "",
    val contact: String = "",
    val primaryCategoryId: String? = null,
    val secondaryCategoryId: String? = null,
    val amount: String = "",
    val rebateRate: String = "",
    val commissionRate: String = "",
    val otherCost: String = "",
    val generalCostMode: CostMode = CostMode.Amount,
    val generalCostValue: String = "",
    val confirmationAt: Instant? = null,
    val deadlineAt: Instant? = null,
    val settlementAt: Instant? = null,
    val deliveryInfo: String = "",
    val note: String = "",
)
