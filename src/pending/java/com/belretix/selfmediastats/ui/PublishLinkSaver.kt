package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

import java.time.Instant

private class PublishLinkSaver(
    private val publishUrl: String?,
    private val deal: Deal,
    private val model: SelfMediaStatsViewModel,
) : suspend (String) -> Unit {
    override suspend fun invoke(ownerUserId: String) {
        // Blank or whitespace-only input is stored as null, so clearing the field removes the
        // saved link.
        val url = publishUrl?.trim()?.takeIf { it.isNotBlank() }
        val updated = deal.copy(publishUrl = url, updatedAt = Instant.now(), ownerUserId = ownerUserId)
        model.projectRepository.saveProject(ownerUserId, updated)
        model.scheduleCloudSync()
        model.message.value = "发布链接已更新"
    }
}
