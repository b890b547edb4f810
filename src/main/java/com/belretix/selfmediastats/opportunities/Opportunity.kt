/*
 * Holds one opportunity with budgets in cents. The yuan views truncate by integer division.
 */
package com.belretix.selfmediastats.opportunities

import java.time.Instant

data class Opportunity(
    val id: String,
    val title: String,
    val content: String,
    val cooperationStart: Instant?,
    val cooperationEnd: Instant?,
    val budgetMinCents: Long?,
    val budgetMaxCents: Long?,
    val publishedAt: Instant,
    val applicationDeadline: Instant? = null,
    val scheduleText: String? = null,
    val budgetText: String? = null,
    val isFavorite: Boolean = false,
    val hasSubmitted: Boolean = false,
) {
    /**
     * For example, 12999 cents gives 129 yuan, and a null budget stays null.
     */
    val budgetMinYuan: Long? get() = budgetMinCents?.let { it / 100 }
    val budgetMaxYuan: Long? get() = budgetMaxCents?.let { it / 100 }
}
