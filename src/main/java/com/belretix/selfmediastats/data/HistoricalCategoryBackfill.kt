/*
 * Fills empty primary category ids, then secondary ones, in the given ledgers and returns the sum
 * of both counts; an empty set returns 0 at once.
 */
package com.belretix.selfmediastats.data

import java.time.Instant

suspend fun backfillHistoricalCategoryIds(
    database: AppDatabase,
    updatedAt: Instant,
    ledgerIds: Set<String>,
): Int {
    if (ledgerIds.isEmpty()) return 0
    val primaryUpdated = database.dealDao().backfillPrimaryCategoryIds(updatedAt, ledgerIds)
    return primaryUpdated + database.dealDao().backfillSecondaryCategoryIds(updatedAt, ledgerIds)
}
