/*
 * Acts as a property reference for FinanceSnapshot.commissionAmount. get casts its target, so a
 * null or non-FinanceSnapshot target fails with an exception.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.domain.FinanceSnapshot
import kotlin.jvm.internal.PropertyReference1Impl

internal object CommissionCostAmountProperty :
    PropertyReference1Impl(FinanceSnapshot::class.java, "commissionAmount", "getCommissionAmount()D", 0) {
    override fun get(target: Any?): Any = (target as FinanceSnapshot).commissionAmount
}
