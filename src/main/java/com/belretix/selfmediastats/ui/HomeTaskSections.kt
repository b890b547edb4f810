/*
 * Holds the three home task lists from partitionHomeTasks; ordered returns the unarchived list.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

data class HomeTaskSections(
    val unarchived: List<Deal>,
    val inProgress: List<Deal>,
    val pendingPayment: List<Deal>
) {
    val ordered: List<Deal>
        get() = unarchived
}
