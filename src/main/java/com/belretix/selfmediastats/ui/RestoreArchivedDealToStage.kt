/*
 * Moves an archived deal back to a target stage, schedules a cloud sync, then sets the status
 * message.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.domain.activeWorkflowLabel

suspend fun SelfMediaStatsViewModel.restoreArchivedDealToStage(
    ledgerId: String,
    deal: Deal,
    targetStage: ProjectStage,
    restoredDeal: Deal,
) {
    // Only the deal's projectUuid is used here. The stage label in the message comes from the
    // caller's restoredDeal.
    projectRepository.restoreArchivedProject(ledgerId, deal.projectUuid, targetStage)
    scheduleCloudSync()
    // Assigns message.value directly rather than calling emitMessage.
    message.value = "商单已恢复到${activeWorkflowLabel(restoredDeal)}，原收款已撤销"
}
