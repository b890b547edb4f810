/*
 * Builds the display models for project cards and task cards from a deal, its finance snapshot and
 * the template labels. `card` infers the deal's timeline stage at the given instant, picks the
 * next action from that stage and joins the optional category names. `taskCard` builds on `card`,
 * adding received and pending amounts, a tone and a header chosen from the tone and the ledger
 * template. `costInputs` separately chooses which cost fields a layout asks for.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.domain.CostLayout
import com.belretix.selfmediastats.domain.FinanceSnapshot
import com.belretix.selfmediastats.domain.ProjectWorkflow
import com.belretix.selfmediastats.domain.TemplateLabels
import com.belretix.selfmediastats.domain.inferredTimelineStage
import com.belretix.selfmediastats.domain.workflowDeadlineInstant

import java.time.Instant

object ProjectPresentation {
    /**
     * The `when` covers every `ProjectStage`, so a new stage must be handled here. For
     * ExecutionCompleted and Payment, the archive check in `ProjectWorkflow`, given the net and
     * received amounts, decides between Archive and RecordReceipt. Archived yields None, whose
     * label is empty.
     */
    fun primaryAction(
        stage: ProjectStage,
        finance: FinanceSnapshot,
    ): ProjectPrimaryAction = when (stage) {
        ProjectStage.Confirmed -> ProjectPrimaryAction.Start
        ProjectStage.InProgress -> ProjectPrimaryAction.CompleteExecution
        ProjectStage.ExecutionCompleted, ProjectStage.Payment -> if (
            ProjectWorkflow.archiveEligibility(stage, finance.netAmount, finance.receivedAmount).allowed
        ) ProjectPrimaryAction.Archive else ProjectPrimaryAction.RecordReceipt
        ProjectStage.Archived -> ProjectPrimaryAction.None
    }

    /**
     * Inputs are returned in display order: three for SelfMediaBreakdown and two for
     * GeneralSingle.
     */
    fun costInputs(layout: CostLayout): List<CostInput> = when (layout) {
        CostLayout.SelfMediaBreakdown -> listOf(
            CostInput.RebateRate,
            CostInput.PlatformCommissionRate,
            CostInput.OtherCostAmount,
        )
        CostLayout.GeneralSingle -> listOf(CostInput.GeneralMode, CostInput.GeneralValue)
    }

    fun card(
        project: Deal,
        labels: TemplateLabels,
        finance: FinanceSnapshot,
        primaryName: String = "",
        secondaryName: String = "",
        now: Instant = Instant.now(),
    ): ProjectCardModel {
        // The stage is inferred at `now` rather than stored, so the same deal can show a different
        // stage and next action depending on the instant passed in.
        val stage = project.inferredTimelineStage(now)
        // Example categories: names "A" and " " give "A"; two blank names give "".
        return ProjectCardModel(
            projectUuid = project.projectUuid,
            counterpartyLabel = labels.counterparty,
            counterparty = project.brand.orEmpty(),
            projectNameLabel = labels.projectName,
            projectName = project.product.orEmpty(),
            categories = listOf(primaryName, secondaryName).filter { it.isNotBlank() }.joinToString(" · "),
            deadline = project.workflowDeadlineInstant(),
            orderAmount = project.amount,
            netAmount = finance.netAmount,
            stage = stage,
            nextAction = primaryAction(stage, finance).label,
        )
    }

    fun taskCard(
        project: Deal,
        template: LedgerTemplate,
        labels: TemplateLabels,
        finance: FinanceSnapshot,
        primaryName: String = "",
        secondaryName: String = "",
        now: Instant = Instant.now(),
    ): ProjectTaskCardModel {
        // The same `now` is passed through so that `base.stage`, and the tone derived from it, are
        // judged at one instant.
        val base = card(
            project = project,
            labels = labels,
            finance = finance,
            primaryName = primaryName,
            secondaryName = secondaryName,
            now = now,
        )
        // The deadline comes from the same deal function that `card` used for `base.deadline`.
        val deadline = project.workflowDeadlineInstant()
        // The tone uses `base.stage` rather than a fresh inference, so it always agrees with the
        // stage and next action on the base card.
        val tone = taskTone(base.stage, finance.pendingAmount, deadline, now)
        return ProjectTaskCardModel(
            base = base,
            receivedAmount = finance.receivedAmount,
            pendingAmount = finance.pendingAmount,
            tone = tone,
            header = taskHeader(tone, template),
            deadline = deadline,
        )
    }
}
