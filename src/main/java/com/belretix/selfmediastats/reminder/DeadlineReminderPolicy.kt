/*
 * Picks the deals whose workflow deadline falls on one calendar day in the given zone. It keeps
 * only deals in active ledgers that are not deleted, trashed or archived, and orders them by
 * earliest deadline.
 */
package com.belretix.selfmediastats.reminder

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.domain.workflowDeadlineInstant
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object DeadlineReminderPolicy {
    fun select(
        deals: List<Deal>,
        activeLedgerIds: Set<String>,
        triggerDate: LocalDate,
        zoneId: ZoneId,
    ): List<Deal> =
        deals.asSequence()
            .filter { deal -> deal.ledgerId in activeLedgerIds }
            .filter { deal -> deal.deletedAt == null && deal.trashedAt == null }
            .filter { deal -> ProjectStage.fromStorage(deal.workflowStage) != ProjectStage.Archived }
            .mapNotNull { deal -> deal.workflowDeadlineInstant(zoneId)?.let { deal to it } }
            .filter { (_, deadline) -> deadline.atZone(zoneId).toLocalDate() == triggerDate }
            .sortedWith(compareBy<Pair<Deal, Instant>> { it.second }.thenBy { it.first.updatedAt })
            .map { (deal) -> deal }
            .toList()
}
