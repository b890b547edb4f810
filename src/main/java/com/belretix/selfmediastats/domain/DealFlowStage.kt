/*
 * Maps each timeline ProjectStage to a display label and a 1-based sort that drives flow progress
 * and step indexes; fromProjectStage throws NoSuchElementException when no entry matches.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.ProjectStage

enum class DealFlowStage(
    val label: String,
    val sort: Int,
    val projectStage: ProjectStage,
) {
    Confirmed("项目确认", 1, ProjectStage.Confirmed),
    InProgress("执行", 2, ProjectStage.InProgress),
    ExecutionCompleted("交付", 3, ProjectStage.ExecutionCompleted),
    Payment("收款", 4, ProjectStage.Payment),
    Archived("归档", 5, ProjectStage.Archived),
    ;

    companion object {
        fun fromProjectStage(stage: ProjectStage): DealFlowStage =
            entries.first { it.projectStage == stage }
    }
}
