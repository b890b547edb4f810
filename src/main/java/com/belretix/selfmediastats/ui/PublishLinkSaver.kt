/*
 * A suspend function object that saves the deal into the given ledger with a new publish link and
 * update time, then schedules cloud sync and posts a message.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

import java.time.Instant

internal class PublishLinkSaver(
    private val publishUrl: String?,
    private val deal: Deal,
    private val model: SelfMediaStatsViewModel,
) : suspend (String) -> Unit {
    override suspend fun invoke(ledgerId: String) {
        // Blank or whitespace-only input becomes null, which clears the link.
        val url = publishUrl?.trim()?.takeIf { it.isNotBlank() }
        val updated = deal.copy(publishUrl = url, updatedAt = Instant.now(), ledgerId = ledgerId)
        model.projectRepository.saveProject(ledgerId, updated)
        model.scheduleCloudSync()
        model.message.value = "发布链接已更新"
    }
}
