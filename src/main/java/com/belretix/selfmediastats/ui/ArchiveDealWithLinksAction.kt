package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import java.time.LocalDate

internal class ArchiveDealWithLinksAction(private val deal: Deal, private val publishUrl: String?, private val model: SelfMediaStatsViewModel) {
    suspend operator fun invoke(ledgerId: String) {
        // Blank or whitespace-only links are stored as null, so "  " becomes null.
        val safePublishUrl = publishUrl?.trim()?.takeIf(String::isNotBlank)
        // Replacement deals only get the link. Other deals are also marked settled and get
        // today's date if settlementDate is null.
        val isReplacement = deal.settlementStatus == "置换"
        val archivedDeal = if (isReplacement) {
            deal.copy(
                publishUrl = safePublishUrl
            )
        } else {
            deal.copy(
                publishUrl = safePublishUrl,
                settlementStatus = "是",
                settlementDate = deal.settlementDate ?: LocalDate.now()
            )
        }
        // The deal is set to the writable ledger before normalization.
        val normalizedDeal = model.normalizedForWorkflowSave(
            archivedDeal.copy(
                ledgerId = ledgerId
            )
        )
        model.projectRepository.saveProject(ledgerId, normalizedDeal)
        model.projectRepository.archiveProject(ledgerId, deal.projectUuid)
        model.scheduleCloudSync()
        model.message.value = "商单已归档"
    }
}
