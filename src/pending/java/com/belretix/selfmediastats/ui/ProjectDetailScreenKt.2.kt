package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * With no else branch, adding a ProjectStage value stops compilation until it gets a short label
 * here.
 */
private fun stageShortLabel(stage: ProjectStage): String = when (stage) {
    ProjectStage.Confirmed -> "确认"
    ProjectStage.InProgress -> "执行"
    ProjectStage.ExecutionCompleted -> "交付"
    ProjectStage.Payment -> "收款"
    ProjectStage.Archived -> "归档"
}

// Formats the instant as a local calendar date; null yields an empty string.
private fun Instant?.dateText(): String = this
    ?.atZone(ZoneId.systemDefault())
    ?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    .orEmpty()

/**
 * Assigning value notifies Compose readers of this state, so the screen recomposes with the new
 * presentation.
 */
private fun setPresentation(page: MutableState<ProjectDetailPresentation>, value: ProjectDetailPresentation) {
    page.value = value
}

private fun setReceipt(receipt: MutableState<Receipt?>, value: Receipt?) {
    receipt.value = value
}
