/*
 * Builds per-month, per-year and all-time income reports for one ledger from its deals, receipts
 * and categories. The main build checks ledger ownership, drops trashed or deleted records, and
 * then calls buildMonthReport or buildYearReport for each period key. Both of those filter by the
 * period key and call buildPeriodReport for the totals. The second build adapts bare deals to the
 * main build by making receipts from their settlement data. Every money total passes through
 * roundReportMoney.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import java.time.YearMonth
import java.time.ZoneId

object ReportingBuilder {
    fun build(
        ledgerId: String,
        deals: List<Deal>,
        receipts: List<Receipt>,
        template: LedgerTemplate,
        categories: List<CategoryOption>,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): ReportingSnapshot {
        // These checks run before any filtering, so a single record from another ledger fails the
        // whole build with IllegalArgumentException, even if that record is deleted.
        require(deals.all { it.ledgerId == ledgerId }) { "项目数据包含其他账本记录" }
        require(receipts.all { it.ledgerId == ledgerId }) { "收款数据包含其他账本记录" }
        require(categories.all { it.ledgerId == ledgerId }) { "分类数据包含其他账本记录" }
        val activeProjects = deals.filter { it.trashedAt == null && it.deletedAt == null }
        val projectsById = activeProjects.associateBy { it.projectUuid }
        // Receipts whose project is missing, trashed or deleted are dropped here, which is why the
        // requireNotNull on the next line cannot fail.
        val activeReceipts = receipts.filter { it.deletedAt == null && projectsById.containsKey(it.projectUuid) }
        val receiptEvents = activeReceipts.map { ReportingReceiptEvent(it, requireNotNull(projectsById[it.projectUuid])) }
        val receiptsByProject = activeReceipts.groupBy { it.projectUuid }
        // Expected actual income for each project uses all of its active receipts, whatever their
        // dates.
        val expectedActualByProject = activeProjects.associate { it.projectUuid to it.expectedActualIncome(template, receiptsByProject[it.projectUuid].orEmpty()) }
        val activeCategories = categories.filter { it.deletedAt == null }
        // Only level 1 and level 2 categories get name maps; other levels are ignored. If two
        // categories share an id, associate keeps the last one.
        val primaryNames = activeCategories.filter { it.level == 1 }.associate { it.id to it.name }
        val secondaryNames = activeCategories.filter { it.level == 2 }.associate { it.id to it.name }
        val presentation = TemplatePresentation.forTemplate(template)
        // Cooperation instants are turned into dates in zoneId, but receipt dates are keyed as
        // they are, with no zone. The set removes duplicate keys, and sortedDescending orders them
        // as strings.
        val monthKeys = buildSet {
            activeProjects.mapNotNull { it.cooperationAt }
                .forEach { add(it.atZone(zoneId).toLocalDate().toYearMonthKey()) }
            receiptEvents.forEach { add(it.receipt.receivedAt.toYearMonthKey()) }
        }.sortedDescending()
        // months holds only months that have a dated project or a receipt.
        val months = monthKeys.map { key ->
            buildMonthReport(key, activeProjects, receiptEvents, activeReceipts, template, primaryNames, secondaryNames, zoneId)
        }
        // The first four characters of each month key are the year, and key.toInt() needs them to
        // parse. Each year then gets all 12 months, so a year with data only in March still lists
        // 11 empty months.
        val yearKeys = monthKeys.map { it.take(4) }.distinct().sortedDescending()
        val years = yearKeys.map { key ->
            val monthly = (1..12).map { month ->
                buildMonthReport(YearMonth.of(key.toInt(), month).toString(), activeProjects, receiptEvents, activeReceipts, template, primaryNames, secondaryNames, zoneId)
            }
            YearReport(
                key,
                buildYearReport(key, activeProjects, receiptEvents, activeReceipts, template, primaryNames, secondaryNames, zoneId),
                monthly,
            )
        }
        // These totals cover every active project and receipt, including projects with no
        // cooperation date, so they can exceed the sum of the yearly reports.
        val overview = HistoricalOverview(
            totalOrderIncome = activeProjects.sumOf { it.amount }.roundReportMoney(),
            totalActualIncome = activeReceipts.sumOf { it.amount }.roundReportMoney(),
            totalExpectedActualIncome = expectedActualByProject.values.sum().roundReportMoney(),
            totalConfirmedOrders = activeProjects.size,
            years = years,
        )
        // Projects with no cooperationAt match no period key, so they are returned separately
        // here.
        val undatedProjects = activeProjects.filter { it.cooperationAt == null }
        return ReportingSnapshot(months, years, overview, undatedProjects, presentation.primaryCategory, presentation.secondaryCategory, presentation.counterparty)
    }

    // Moves legacy deals into a synthetic ledger and derives one receipt per cash-settled deal.
    fun build(deals: List<Deal>, zoneId: ZoneId = ZoneId.systemDefault()): ReportingSnapshot {
        // Barter deals have their received override forced to 0.0 so they add no received amount.
        val reportDeals = deals.map { deal ->
            deal.copy(
                receivedAmountOverride = if (deal.isBarterDeal()) 0.0 else deal.receivedAmountOverride,
                ledgerId = "legacy-reporting",
            )
        }
        // Each cash-settled deal becomes one receipt with a fixed id. requireNotNull throws if
        // such a deal has no settlementDate. Categories are passed empty, so both name maps are
        // empty.
        val receipts = reportDeals.filter { it.hasCashReceipt() }.map { deal ->
            Receipt("legacy-${deal.projectUuid}", "legacy-reporting", deal.projectUuid, deal.effectiveReceivedAmount, requireNotNull(deal.settlementDate))
        }
        return build("legacy-reporting", reportDeals, receipts, LedgerTemplate.SelfMedia, emptyList(), zoneId)
    }

    /**
     * A deal belongs to a month by its zoned cooperation date, and a receipt by its own date. The
     * two can fall in different months, so a deal can appear in one month's confirmations and
     * another month's receipts.
     */
    private fun buildMonthReport(
        key: String,
        projects: List<Deal>,
        events: List<ReportingReceiptEvent>,
        allReceipts: List<Receipt>,
        template: LedgerTemplate,
        primaryNames: Map<String, String>,
        secondaryNames: Map<String, String>,
        zoneId: ZoneId,
    ) = buildPeriodReport(
        key = key,
        confirmationDeals = projects.filter { it.cooperationAt?.atZone(zoneId)?.toLocalDate()?.toYearMonthKey() == key }.sortedByDescending { it.cooperationAt },
        receiptEvents = events.filter { it.receipt.receivedAt.toYearMonthKey() == key }.sortedByDescending { it.receipt.receivedAt },
        allReceipts = allReceipts,
        template = template,
        primaryNames = primaryNames,
        secondaryNames = secondaryNames,
    )

    /**
     * Same as the month report, but matching on the year number as a string, such as "2024".
     */
    private fun buildYearReport(
        key: String,
        projects: List<Deal>,
        events: List<ReportingReceiptEvent>,
        allReceipts: List<Receipt>,
        template: LedgerTemplate,
        primaryNames: Map<String, String>,
        secondaryNames: Map<String, String>,
        zoneId: ZoneId,
    ) = buildPeriodReport(
        key = key,
        confirmationDeals = projects.filter { it.cooperationAt?.atZone(zoneId)?.year?.toString() == key }.sortedByDescending { it.cooperationAt },
        receiptEvents = events.filter { it.receipt.receivedAt.year.toString() == key }.sortedByDescending { it.receipt.receivedAt },
        allReceipts = allReceipts,
        template = template,
        primaryNames = primaryNames,
        secondaryNames = secondaryNames,
    )

    private fun buildPeriodReport(
        key: String,
        confirmationDeals: List<Deal>,
        receiptEvents: List<ReportingReceiptEvent>,
        allReceipts: List<Receipt>,
        template: LedgerTemplate,
        primaryNames: Map<String, String>,
        secondaryNames: Map<String, String>,
    ): PeriodReport {
        // One entry per project, so two receipts for the same project in this period both add to
        // the received amount but count once in receivedOrderCount.
        val cashDeals = receiptEvents.map { it.project }.distinctBy { it.projectUuid }
        // Receipts from every date are used here, so pending and stats-received amounts for deals
        // confirmed in this period include payments made in other periods. actualIncome
        // counts only receipts dated inside the period.
        val receiptsByProject = allReceipts.groupBy { it.projectUuid }
        // Finance is computed only for deals confirmed in this period. A deal confirmed earlier
        // but paid now adds nothing to pendingIncome or confirmedReceivedAmount here.
        val financeByProject = confirmationDeals.associate { project ->
            project.projectUuid to ProjectFinance.calculate(project, template, receiptsByProject[project.projectUuid].orEmpty())
        }
        val expectedActualByProject = confirmationDeals.associate { project ->
            project.projectUuid to project.expectedActualIncome(template, receiptsByProject[project.projectUuid].orEmpty())
        }
        // Example: a deal for 800 confirmed in February and paid 500 in March. March gets
        // orderIncome 0, actualIncome 500 and receivedOrderCount 1. February gets orderIncome 800
        // and confirmedOrderCount 1.
        return PeriodReport(
            key = key,
            confirmationDeals = confirmationDeals,
            receiptDeals = cashDeals,
            orderIncome = confirmationDeals.sumOf { it.amount }.roundReportMoney(),
            actualIncome = receiptEvents.sumOf { it.receipt.amount }.roundReportMoney(),
            pendingIncome = financeByProject.values.sumOf { it.pendingAmount }.roundReportMoney(),
            expectedActualIncome = expectedActualByProject.values.sum().roundReportMoney(),
            confirmedReceivedAmount = financeByProject.values.sumOf { it.receivedAmount }.roundReportMoney(),
            confirmedOrderCount = confirmationDeals.size,
            receivedOrderCount = cashDeals.size,
            receiptEvents = receiptEvents,
            expectedActualIncomeByProject = expectedActualByProject,
            primaryCategoryNames = primaryNames,
            secondaryCategoryNames = secondaryNames,
        )
    }
}
