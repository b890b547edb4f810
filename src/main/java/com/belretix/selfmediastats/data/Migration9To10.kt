/*
 * Fills each deal's empty primaryCategoryId or secondaryCategoryId by matching its publishChannel
 * (level 1) or contentFormat (level 2) text against category option names in the same ledger. Both
 * passes share one timestamp, and each changed deal is marked pending with lastSyncedAt cleared.
 */
package com.belretix.selfmediastats.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.time.Instant

object Migration9To10 : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        val now = Instant.now().toEpochMilli()
        backfillCategory(db, level = 1, legacyColumn = "publishChannel", categoryIdColumn = "primaryCategoryId", now)
        backfillCategory(db, level = 2, legacyColumn = "contentFormat", categoryIdColumn = "secondaryCategoryId", now)
    }

    // Links deals to a category only when exactly one active category matches the legacy value.
    private fun backfillCategory(
        db: SupportSQLiteDatabase,
        level: Int,
        legacyColumn: String,
        categoryIdColumn: String,
        updatedAt: Long,
    ) {
        // Matching trims both sides but compares case-sensitively, so option 'Video' does not
        // match deal value 'video'. COUNT(*) = 1 leaves deals with zero or several matches
        // untouched. Deleted rows and deals that already hold a non-blank id are skipped.
        db.execSQL(
            """
            UPDATE `deals`
            SET `$categoryIdColumn` = (
                    SELECT `category`.`id`
                    FROM `category_options` AS `category`
                    WHERE `category`.`ledgerId` = `deals`.`ledgerId`
                      AND `category`.`level` = $level
                      AND `category`.`deletedAt` IS NULL
                      AND TRIM(`category`.`name`) = TRIM(`deals`.`$legacyColumn`)
                    ORDER BY `category`.`id`
                    LIMIT 1
                ),
                `syncStatus` = 'pending',
                `lastSyncedAt` = NULL,
                `updatedAt` = ?
            WHERE (`$categoryIdColumn` IS NULL OR TRIM(`$categoryIdColumn`) = '')
              AND `$legacyColumn` IS NOT NULL
              AND TRIM(`$legacyColumn`) != ''
              AND `deletedAt` IS NULL
              AND (
                    SELECT COUNT(*)
                    FROM `category_options` AS `candidate`
                    WHERE `candidate`.`ledgerId` = `deals`.`ledgerId`
                      AND `candidate`.`level` = $level
                      AND `candidate`.`deletedAt` IS NULL
                      AND TRIM(`candidate`.`name`) = TRIM(`deals`.`$legacyColumn`)
                ) = 1
            """.trimIndent(),
            arrayOf(updatedAt),
        )
    }
}
