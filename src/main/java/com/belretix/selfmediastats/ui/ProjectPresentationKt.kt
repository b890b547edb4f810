/*
 * Helpers for task cards and entry forms: choosing a task tone from stage, pending amount and
 * deadline; mapping that tone to a header; validating a receipt entry; and turning percentage text
 * into a fraction.
 */
@file:JvmName("ProjectPresentationKt")

package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage

import java.time.Instant
import java.time.LocalDate
import java.util.Locale

internal fun taskTone(
    stage: ProjectStage,
    pendingAmount: Double,
    deadline: Instant?,
    now: Instant,
): ProjectTaskTone = when {
    // Branch order matters. A completed or payment-stage project with any pending amount is
    // PendingPayment, and otherwise ReadyToArchive. Overdue applies only to Confirmed or
    // InProgress with a deadline strictly before `now`. A null deadline, Archived, or anything
    // else falls to Upcoming.
    stage in setOf(ProjectStage.ExecutionCompleted, ProjectStage.Payment) && pendingAmount > 0 ->
        ProjectTaskTone.PendingPayment
    stage in setOf(ProjectStage.ExecutionCompleted, ProjectStage.Payment) ->
        ProjectTaskTone.ReadyToArchive
    stage in setOf(ProjectStage.Confirmed, ProjectStage.InProgress) &&
        deadline?.isBefore(now) == true -> ProjectTaskTone.Overdue
    else -> ProjectTaskTone.Upcoming
}

internal fun taskHeader(
    tone: ProjectTaskTone,
    template: LedgerTemplate,
): String = when (tone) {
    // Only the Upcoming header depends on the template.
    ProjectTaskTone.Upcoming ->
        if (template == LedgerTemplate.SelfMedia) "距交稿" else "距截止"
    ProjectTaskTone.Overdue -> "已逾期"
    ProjectTaskTone.PendingPayment -> "待收款"
    ProjectTaskTone.ReadyToArchive -> "待归档"
}

/**
 * The amount is checked before the date, so an empty amount with a null date returns
 * InvalidAmount.
 */
fun validateReceipt(amount: String, date: LocalDate?): ReceiptValidation {
    val value = amount.toDoubleOrNull()
    return when {
        // NaN is also treated as an invalid amount
        value == null || !(value > 0) -> ReceiptValidation.InvalidAmount
        date == null -> ReceiptValidation.MissingDate
        else -> ReceiptValidation.Valid
    }
}

/**
 * For example, "15" gives 0.15 and "100" gives 1.0. "-1", "100.5", "NaN" or "abc" give null.
 */
fun percentageFraction(value: String): Double? =
    value.toDoubleOrNull()?.takeIf { it in 0.0..100.0 }?.div(100.0)

/**
 * Project amounts in yuan with fen and grouping, e.g. 1234.5 gives "¥1,234.50"; a negative amount
 * keeps its sign, and a non-finite one shows as "¥0.00".
 */
internal fun projectMoney(value: Double): String {
    val amount = value.takeIf { it.isFinite() } ?: 0.0
    return String.format(Locale.US, "¥%,.2f", amount)
}
