/*
 * Derives a deal's money figures from its fields and receipts for a given ledger template.
 * calculate reads only its arguments and returns a FinanceSnapshot whose amounts are rounded to
 * two decimals.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt

object ProjectFinance {
    fun calculate(
        project: Deal,
        template: LedgerTemplate,
        receipts: List<Receipt>
    ): FinanceSnapshot {
        val rebate = if (template == LedgerTemplate.SelfMedia) project.amount * project.rebateRate else 0.0
        val platformCommission = if (template == LedgerTemplate.SelfMedia)
            project.amount * project.platformCommissionRate
        else 0.0
        val otherCost = if (template == LedgerTemplate.SelfMedia) project.otherCost else 0.0
        val costAmount = when (template) {
            LedgerTemplate.SelfMedia -> rebate + platformCommission + otherCost
            LedgerTemplate.General -> {
                // An unrecognised generalCostMode falls back to Amount, so generalCostValue is
                // taken as a fixed cost; under Rate it is a fraction of amount.
                when (CostMode.entries.firstOrNull { it.storageValue == project.generalCostMode } ?: CostMode.Amount) {
                    CostMode.Amount -> project.generalCostValue
                    CostMode.Rate -> project.amount * project.generalCostValue
                }
            }
        }
        // Example: amount 1000, rebateRate 0.1, commission rate 0.05 and otherCost 20 give a cost
        // of 170 and a receivable of 830, and receipts of 500 leave 330 pending. An override
        // replaces this derived value.
        val receivable = project.receivedAmountOverride ?: (project.amount - costAmount)
        // Receipts with deletedAt set are excluded.
        val received = receipts.asSequence()
            .filter { it.deletedAt == null }
            .sumOf { it.amount }
        return FinanceSnapshot(
            rebateAmount = rebate.roundMoney(),
            commissionAmount = platformCommission.roundMoney(),
            otherCostAmount = otherCost.roundMoney(),
            totalCost = costAmount.roundMoney(),
            netAmount = receivable.roundMoney(),
            receivedAmount = received.roundMoney(),
            pendingAmount = (receivable - received).coerceAtLeast(0.0).roundMoney()
        )
    }

    private fun Double.roundMoney(): Double = Math.rint(this * 100.0) / 100.0
}
