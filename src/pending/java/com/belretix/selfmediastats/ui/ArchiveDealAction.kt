package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

private class ArchiveDealAction(private val model: SelfMediaStatsViewModel, private val deal: Deal) {
    suspend operator fun invoke(userId: String) {
        model.projectRepository.archiveProject(userId, deal.projectUuid)
        // If archiveProject throws, neither the sync nor the message happens.
        model.scheduleCloudSync()
        model.message.value = "项目已归档"
    }
}
