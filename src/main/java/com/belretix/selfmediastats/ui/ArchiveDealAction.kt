/*
 * Archives the deal's project in the given ledger, then schedules a cloud sync and sets a
 * confirmation message.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

internal class ArchiveDealAction(private val model: SelfMediaStatsViewModel, private val deal: Deal) {
    suspend operator fun invoke(ledgerId: String) {
        model.projectRepository.archiveProject(ledgerId, deal.projectUuid)
        model.scheduleCloudSync()
        model.message.value = "项目已归档"
    }
}
