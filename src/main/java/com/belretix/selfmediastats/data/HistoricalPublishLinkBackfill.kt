/*
 * Copies delivery text into empty publish links in the given self-media ledgers and returns the
 * number of rows changed.
 */
package com.belretix.selfmediastats.data

import java.time.Instant

suspend fun backfillHistoricalPublishLinks(
    database: AppDatabase,
    updatedAt: Instant,
    ledgerIds: Set<String>,
): Int {
    if (ledgerIds.isEmpty()) return 0
    return database.dealDao().backfillSelfMediaPublishUrls(updatedAt, ledgerIds)
}
