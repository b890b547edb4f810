/*
 * Room migration from schema 10 to 11 that fills an empty publishUrl with deliveryInfo for deals
 * in self_media ledgers, resetting their sync state.
 */
package com.belretix.selfmediastats.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration10To11 : Migration(10, 11) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // NULLIF(TRIM(x), '') treats NULL, empty and whitespace-only values alike, so only rows
        // with a real deliveryInfo and no usable publishUrl change.
        db.execSQL(
            """
            UPDATE deals
            SET publishUrl = deliveryInfo,
                syncStatus = 'pending',
                lastSyncedAt = NULL
            WHERE NULLIF(TRIM(publishUrl), '') IS NULL
              AND NULLIF(TRIM(deliveryInfo), '') IS NOT NULL
              AND ledgerId IN (
                  SELECT id FROM ledgers WHERE template = 'self_media'
              )
            """.trimIndent(),
        )
    }
}
