/*
 * Derives both filter counts and filtered deal lists from one call to partitionHomeTasks, so a
 * filter's count equals its list's size when both calls get the same now, zone, receipts and
 * template. Leaving now at its default in two separate calls lets the clock move between them, and
 * a deal's flow stage can depend on now.
 */
@file:JvmName("HomeTaskFilterKt")

package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import java.time.Instant
import java.time.ZoneId

fun homeTaskFilterCounts(
    deals: List<Deal>,
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault(),
    receipts: List<Receipt> = emptyList(),
    template: LedgerTemplate = LedgerTemplate.SelfMedia
): HomeTaskFilterCounts {
    // Each count is a list size, and both other sections are subsets of unarchived, so neither can
    // exceed unarchived.
    val sections = partitionHomeTasks(deals, now, zoneId, receipts, template)
    return HomeTaskFilterCounts(
        unarchived = sections.unarchived.size,
        inProgress = sections.inProgress.size,
        pendingPayment = sections.pendingPayment.size
    )
}

fun filterHomeTasks(
    deals: List<Deal>,
    filter: HomeTaskFilter,
    now: Instant = Instant.now(),
    zoneId: ZoneId = ZoneId.systemDefault(),
    receipts: List<Receipt> = emptyList(),
    template: LedgerTemplate = LedgerTemplate.SelfMedia
): List<Deal> {
    val sections = partitionHomeTasks(deals, now, zoneId, receipts, template)
    return when (filter) {
        HomeTaskFilter.Unarchived -> sections.unarchived
        HomeTaskFilter.InProgress -> sections.inProgress
        HomeTaskFilter.PendingPayment -> sections.pendingPayment
    }
}

fun toggleHomeTaskFilter(
    current: HomeTaskFilter,
    tapped: HomeTaskFilter
): HomeTaskFilter {
    // The result is always the tapped filter, whatever current holds.
    return tapped
}
