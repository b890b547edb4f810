/*
 * A suspend function object that sets the deal's settlement date, sets settlementStatus to "是" and
 * moves it into the given ledger. It then runs the deal through the model's workflow
 * normalization, saves it, schedules cloud sync and posts a message.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

import java.time.LocalDate

internal class SettlementDateSaver(
    private val model: SelfMediaStatsViewModel,
    private val deal: Deal,
    private val settlementDate: LocalDate,
) : suspend (String) -> Unit {
    override suspend fun invoke(ledgerId: String) {
        val updated = model.normalizedForWorkflowSave(
            deal.copy(
                settlementDate = settlementDate,
                settlementStatus = "是",
                ledgerId = ledgerId,
            ),
        )
        model.projectRepository.saveProject(ledgerId, updated)
        model.scheduleCloudSync()
        model.message.value = "收款时间已更新"
    }
}
