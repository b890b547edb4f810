/*
 * Describes a partial edit to a project. Each field defaults to Unchanged, so a caller sets only
 * the fields it actually edited, and Changed carries the new value.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CostMode

import java.time.Instant

/**
 * Unchanged is typed ProjectEditorChange<Nothing> and the interface is covariant, so that one
 * object serves as the default for the String, Long, Instant, Double and CostMode fields alike.
 * Calling copy() with one Changed argument gives a mutation that touches just that field.
 */
data class ProjectEditorMutation(
    val counterparty: ProjectEditorChange<String> = ProjectEditorChange.Unchanged,
    val projectName: ProjectEditorChange<String> = ProjectEditorChange.Unchanged,
    val contact: ProjectEditorChange<String> = ProjectEditorChange.Unchanged,
    val primaryCategoryId: ProjectEditorChange<String> = ProjectEditorChange.Unchanged,
    val secondaryCategoryId: ProjectEditorChange<String> = ProjectEditorChange.Unchanged,
    val creatorAccountId: ProjectEditorChange<Long> = ProjectEditorChange.Unchanged,
    val cooperationAt: ProjectEditorChange<Instant> = ProjectEditorChange.Unchanged,
    val deadlineAt: ProjectEditorChange<Instant> = ProjectEditorChange.Unchanged,
    val settlementAt: ProjectEditorChange<Instant> = ProjectEditorChange.Unchanged,
    val amount: ProjectEditorChange<Double> = ProjectEditorChange.Unchanged,
    val rebateRate: ProjectEditorChange<Double> = ProjectEditorChange.Unchanged,
    val platformCommissionRate: ProjectEditorChange<Double> = ProjectEditorChange.Unchanged,
    val otherCost: ProjectEditorChange<Double> = ProjectEditorChange.Unchanged,
    val generalCostMode: ProjectEditorChange<CostMode> = ProjectEditorChange.Unchanged,
    val generalCostValue: ProjectEditorChange<Double> = ProjectEditorChange.Unchanged,
    val deliveryValue: ProjectEditorChange<String> = ProjectEditorChange.Unchanged,
    val note: ProjectEditorChange<String> = ProjectEditorChange.Unchanged,
)
