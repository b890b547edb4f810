/*
 * Turns a ledger's deals and receipts into to-do items, one per deal that is not deleted, trashed
 * or archived. The main build first rejects input from another ledger. It then collects the
 * project UUIDs that have at least one undeleted receipt and maps each remaining deal through
 * toTodo, which picks a category from the settlement fields and the workflow stage. The
 * single-list overload takes the ledger from the first deal and passes no receipts, so its
 * payment-stage deals become Publish items.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt

object TodoBuilder {
    fun build(
        ledgerId: String,
        projects: List<Deal>,
        receipts: List<Receipt>,
    ): List<TodoItem> {
        // Both checks throw IllegalArgumentException before any filtering, so mixed-ledger input
        // never yields a partial list.
        require(projects.all { it.ledgerId == ledgerId }) { "项目不属于当前账本" }
        require(receipts.all { it.ledgerId == ledgerId }) { "收款记录不属于当前账本" }
        val loggedReceiptProjectIds = receipts
            .asSequence()
            .filter { it.deletedAt == null }
            .map { it.projectUuid }
            .toSet()
        return projects.asSequence()
            .filter { it.deletedAt == null && it.trashedAt == null }
            .filter { ProjectStage.fromStorage(it.workflowStage) != ProjectStage.Archived }
            .map { project -> project.toTodo(loggedReceiptProjectIds.contains(project.projectUuid)) }
            .toList()
    }

    fun build(deals: List<Deal>): List<TodoItem> {
        // The early return is needed because first() throws on an empty list.
        if (deals.isEmpty()) return emptyList()
        return build(ledgerId = deals.first().ledgerId, projects = deals, receipts = emptyList())
    }

    private fun Deal.toTodo(hasReceipts: Boolean): TodoItem {
        val category = when {
            // This settlement check runs before the stage lookup, so a deal marked settled but
            // lacking a settlement date gets SettlementDate whatever its stage.
            settlementStatus == "是" && settlementDate == null -> TodoCategory.SettlementDate
            else -> when (ProjectStage.fromStorage(workflowStage)) {
                ProjectStage.Confirmed -> TodoCategory.Script
                ProjectStage.InProgress -> TodoCategory.Material
                ProjectStage.ExecutionCompleted -> TodoCategory.Editing
                ProjectStage.Payment -> if (hasReceipts) TodoCategory.Settlement else TodoCategory.Publish
                ProjectStage.Archived -> error("归档项目不生成待办")
            }
        }
        return TodoItem(
            ledgerId = ledgerId,
            projectUuid = projectUuid,
            dealId = id,
            category = category,
            actionLabel = category.label,
            title = listOfNotNull(brand, product).joinToString(" · ").ifBlank { "未命名项目" },
            subtitle = listOfNotNull(publishChannel, contentFormat, prContact).joinToString(" · "),
            deadline = deadlineAt,
            amount = amount,
        )
    }
}
