/*
 * Reads FinanceSnapshot.receivedAmount as a property reference. get casts its target, so null or
 * any non-FinanceSnapshot throws.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.domain.FinanceSnapshot
import kotlin.jvm.internal.PropertyReference1Impl

internal object ReceivedAmountProperty :
    PropertyReference1Impl(FinanceSnapshot::class.java, "receivedAmount", "getReceivedAmount()D", 0) {
    override fun get(target: Any?): Any = (target as FinanceSnapshot).receivedAmount
}
