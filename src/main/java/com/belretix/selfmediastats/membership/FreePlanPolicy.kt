/*
 * Decides deal creation, saving and import counts against an optional task limit, where a null
 * limit means unlimited.
 */
package com.belretix.selfmediastats.membership

const val FREE_TASK_LIMIT = 50
const val FREE_CLOUD_DEAL_LIMIT = 10

fun canCreateDeal(taskLimit: Int?, retainedDealCount: Int): Boolean {
    return taskLimit == null || retainedDealCount < taskLimit
}

fun canSaveDeal(taskLimit: Int?, retainedDealCount: Int, isNew: Boolean): Boolean {
    return !isNew || canCreateDeal(taskLimit, retainedDealCount)
}

fun allowedImportCount(taskLimit: Int?, existingCount: Int, replaceExisting: Boolean): Int? {
    if (taskLimit == null) return null
    if (replaceExisting) return taskLimit
    // With a limit of 50 and 48 existing deals, 2 may be imported; with 60 existing, the result is
    // 0, never negative.
    return (taskLimit - existingCount).coerceAtLeast(0)
}
