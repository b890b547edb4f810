/*
 * A single to-do entry linking a deal's ledger and ids to its category, display text, deadline and
 * amount.
 */
package com.belretix.selfmediastats.domain

import java.time.Instant

data class TodoItem(
    val ledgerId: String,
    val projectUuid: String,
    val dealId: Long,
    val category: TodoCategory,
    val actionLabel: String,
    val title: String,
    val subtitle: String,
    val deadline: Instant?,
    val amount: Double,
)
