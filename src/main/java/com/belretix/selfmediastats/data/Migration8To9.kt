/*
 * Moves a version 8 database to a ledger-based version 9 schema. migrate creates the ledgers,
 * receipts and category_options tables and inserts one fixed ledger row, then assigns every
 * existing deal, creator account and import issue to that ledger. Deals gain new columns with a
 * derived projectUuid and workflowStage, and are rebuilt into a fresh table before settled deals
 * are copied into receipts. Category options are seeded last, from the distinct publishChannel and
 * contentFormat values of the rebuilt deals.
 */
package com.belretix.selfmediastats.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.Locale
import java.util.UUID

/**
 * Id of the only ledger this migration creates; migrated deals, accounts, import issues, receipts
 * and seeded categories all point at it, and it is both interpolated into SQL text and bound as a
 * parameter.
 */
private const val LEGACY_LEDGER_ID = "legacy-self-media"

object Migration8To9 : Migration(8, 9) {
    /**
     * The order is fixed: the ledger row exists before rows reference it, and seedCategories reads
     * the rebuilt deals table, so it runs after extendAndMigrateDeals.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        createLedgerOwnedTables(db)
        insertLegacyLedger(db)
        extendAndMigrateDeals(db)
        extendCreatorAccounts(db)
        extendImportIssues(db)
        seedCategories(db)
    }

    /**
     * IF NOT EXISTS leaves any table or index already present under these names as it is. All
     * three tables carry the same sync columns, and each has an index on deletedAt.
     */
    private fun createLedgerOwnedTables(db: SupportSQLiteDatabase) {
        db.execSQL("""
CREATE TABLE IF NOT EXISTS `ledgers` (
    `id` TEXT NOT NULL,
    `ownerUserId` TEXT,
    `name` TEXT NOT NULL,
    `template` TEXT NOT NULL,
    `createdAt` INTEGER NOT NULL,
    `updatedAt` INTEGER NOT NULL,
    `deletedAt` INTEGER,
    `syncStatus` TEXT NOT NULL,
    `syncVersion` INTEGER NOT NULL,
    `lastSyncedAt` INTEGER,
    `lastModifiedDeviceId` TEXT,
    PRIMARY KEY(`id`)
)
""".trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ledgers_ownerUserId` ON `ledgers` (`ownerUserId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ledgers_deletedAt` ON `ledgers` (`deletedAt`)")

        db.execSQL("""
CREATE TABLE IF NOT EXISTS `receipts` (
    `id` TEXT NOT NULL,
    `ledgerId` TEXT NOT NULL,
    `projectUuid` TEXT NOT NULL,
    `amount` REAL NOT NULL,
    `receivedAt` TEXT NOT NULL,
    `note` TEXT,
    `createdAt` INTEGER NOT NULL,
    `updatedAt` INTEGER NOT NULL,
    `deletedAt` INTEGER,
    `syncStatus` TEXT NOT NULL,
    `syncVersion` INTEGER NOT NULL,
    `lastSyncedAt` INTEGER,
    `lastModifiedDeviceId` TEXT,
    PRIMARY KEY(`id`)
)
""".trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_receipts_ledgerId` ON `receipts` (`ledgerId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_receipts_projectUuid` ON `receipts` (`projectUuid`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_receipts_receivedAt` ON `receipts` (`receivedAt`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_receipts_deletedAt` ON `receipts` (`deletedAt`)")

        db.execSQL("""
CREATE TABLE IF NOT EXISTS `category_options` (
    `id` TEXT NOT NULL,
    `ledgerId` TEXT NOT NULL,
    `level` INTEGER NOT NULL,
    `name` TEXT NOT NULL,
    `sortOrder` INTEGER NOT NULL,
    `isActive` INTEGER NOT NULL,
    `createdAt` INTEGER NOT NULL,
    `updatedAt` INTEGER NOT NULL,
    `deletedAt` INTEGER,
    `syncStatus` TEXT NOT NULL,
    `syncVersion` INTEGER NOT NULL,
    `lastSyncedAt` INTEGER,
    `lastModifiedDeviceId` TEXT,
    PRIMARY KEY(`id`)
)
""".trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_options_ledgerId` ON `category_options` (`ledgerId`)")
        db.execSQL("""
CREATE INDEX IF NOT EXISTS `index_category_options_ledgerId_level_sortOrder`
ON `category_options` (`ledgerId`, `level`, `sortOrder`)
""".trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_options_deletedAt` ON `category_options` (`deletedAt`)")
    }

    /**
     * Both timestamps use the same millisecond. INSERT OR IGNORE keeps an existing row with this
     * id, so running this again neither fails on the primary key nor overwrites the name.
     */
    private fun insertLegacyLedger(db: SupportSQLiteDatabase) {
        val now = Instant.now().toEpochMilli()
        db.execSQL(
            """
INSERT OR IGNORE INTO `ledgers` (
    `id`, `ownerUserId`, `name`, `template`, `createdAt`, `updatedAt`,
    `deletedAt`, `syncStatus`, `syncVersion`, `lastSyncedAt`, `lastModifiedDeviceId`
) VALUES (?, NULL, ?, ?, ?, ?, NULL, 'pending', 0, NULL, NULL)
""".trimIndent(),
            arrayOf(
                LEGACY_LEDGER_ID,
                "我的自媒体账本",
                LedgerTemplate.SelfMedia.storageValue,
                now,
                now,
            ),
        )
    }

    /**
     * After filling the new columns and rebuilding the table, this copies each deal with a
     * settlementDate and the settled status into receipts, with id 'legacy-receipt-' plus the deal
     * id; that fixed id and INSERT OR IGNORE stop one deal from yielding two receipts. The receipt
     * amount uses the same net formula as the workflowStage CASE.
     */
    private fun extendAndMigrateDeals(db: SupportSQLiteDatabase) {
        // SQLite requires a default when adding a NOT NULL column, so ledgerId and projectUuid
        // start as '' and are filled by the UPDATE below.
        db.execSQL("ALTER TABLE `deals` ADD COLUMN `ledgerId` TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE `deals` ADD COLUMN `projectUuid` TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE `deals` ADD COLUMN `workflowStage` TEXT NOT NULL DEFAULT 'confirmed'")
        db.execSQL("ALTER TABLE `deals` ADD COLUMN `primaryCategoryId` TEXT")
        db.execSQL("ALTER TABLE `deals` ADD COLUMN `secondaryCategoryId` TEXT")
        db.execSQL("ALTER TABLE `deals` ADD COLUMN `generalCostMode` TEXT NOT NULL DEFAULT 'amount'")
        db.execSQL("ALTER TABLE `deals` ADD COLUMN `generalCostValue` REAL NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE `deals` ADD COLUMN `deliveryInfo` TEXT")

        // projectUuid falls back to 'legacy-local-' plus the row id when cloudId is NULL or empty:
        // id 42 with cloudId '' gives 'legacy-local-42'. The CASE branches are tried in order. The
        // net amount is receivedAmountOverride if set, else amount minus rebate, commission and
        // dataCost: 1000, 0.1, 0.05 and 850 give 1000 - 100 - 50 - 850 = 0, which passes the <= 0
        // test. IS NOT counts a NULL status as unfinished, so such a deal ends up in_progress.
        db.execSQL(
            """
UPDATE `deals`
SET `ledgerId` = '$LEGACY_LEDGER_ID',
    `projectUuid` = COALESCE(NULLIF(`cloudId`, ''), 'legacy-local-' || `id`),
    `workflowStage` = CASE
        WHEN `settlementStatus`='是' AND `settlementDate` IS NOT NULL THEN 'archived'
        WHEN `settlementStatus`='是' AND `settlementDate` IS NULL THEN 'execution_completed'
        WHEN COALESCE(
            `receivedAmountOverride`,
            `amount` - `amount`*`rebateRate` - `amount`*`platformCommissionRate` - `dataCost`
        ) <= 0
            AND `scriptStatus`='已完成' AND `materialStatus`='已完成' AND `editingStatus`='是'
            AND (`orderStatus`='已发布' OR NULLIF(`publishUrl`, '') IS NOT NULL) THEN 'archived'
        WHEN `scriptStatus` IS NOT '已完成' OR `materialStatus` IS NOT '已完成' OR `editingStatus` IS NOT '是'
            OR `orderStatus`='待发布' THEN 'in_progress'
        ELSE 'execution_completed'
    END
""".trimIndent(),
        )
        // Runs after the UPDATE so its values are copied into the new table, and before the
        // receipts INSERT, which reads projectUuid from the rebuilt deals.
        rebuildDealsWithOtherCostDefault(db)

        // Settled deals become receipts in the legacy ledger.
        db.execSQL(
            """
INSERT OR IGNORE INTO `receipts` (
    `id`, `ledgerId`, `projectUuid`, `amount`, `receivedAt`, `note`,
    `createdAt`, `updatedAt`, `deletedAt`, `syncStatus`, `syncVersion`,
    `lastSyncedAt`, `lastModifiedDeviceId`
)
SELECT
    'legacy-receipt-' || `id`,
    '$LEGACY_LEDGER_ID',
    `projectUuid`,
    COALESCE(
        `receivedAmountOverride`,
        `amount` - `amount`*`rebateRate` - `amount`*`platformCommissionRate` - `dataCost`
    ),
    `settlementDate`,
    NULL,
    `updatedAt`,
    `updatedAt`,
    NULL,
    'pending',
    0,
    NULL,
    `lastModifiedDeviceId`
FROM `deals`
WHERE `settlementStatus`='是' AND `settlementDate` IS NOT NULL
""".trimIndent(),
        )
    }

    // Recreates `deals` so that `dataCost` carries a DEFAULT 0 and the new indices exist.
    private fun rebuildDealsWithOtherCostDefault(db: SupportSQLiteDatabase) {
        // The renamed table keeps its indexes under their old names until the DROP below, so the
        // indexes are only recreated after it.
        db.execSQL("ALTER TABLE `deals` RENAME TO `deals_legacy_8_9`")
        db.execSQL("""
CREATE TABLE IF NOT EXISTS `deals` (
    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    `sourceRow` INTEGER,
    `acceptedMonth` TEXT,
    `publishChannel` TEXT,
    `brand` TEXT,
    `product` TEXT,
    `prContact` TEXT,
    `contentFormat` TEXT,
    `cooperationStatus` TEXT,
    `orderStatus` TEXT,
    `cooperationAt` INTEGER,
    `publishDate` TEXT,
    `rawPublishDate` TEXT,
    `scriptStatus` TEXT,
    `materialStatus` TEXT,
    `editingStatus` TEXT,
    `publishUrl` TEXT,
    `settlementStatus` TEXT,
    `reportStatus` TEXT,
    `amount` REAL NOT NULL,
    `rebateRate` REAL NOT NULL,
    `paymentMethod` TEXT,
    `platformCommissionRate` REAL NOT NULL,
    `dataCost` REAL NOT NULL DEFAULT 0,
    `receivedAmountOverride` REAL,
    `deadlineDate` TEXT,
    `deadlineAt` INTEGER,
    `settlementDate` TEXT,
    `note` TEXT,
    `rebateStatus` TEXT,
    `archivedAt` INTEGER,
    `trashedAt` INTEGER,
    `creatorAccountId` INTEGER,
    `cloudId` TEXT,
    `ownerUserId` TEXT,
    `syncStatus` TEXT NOT NULL,
    `syncVersion` INTEGER NOT NULL,
    `lastSyncedAt` INTEGER,
    `deletedAt` INTEGER,
    `lastModifiedDeviceId` TEXT,
    `createdAt` INTEGER NOT NULL,
    `updatedAt` INTEGER NOT NULL,
    `ledgerId` TEXT NOT NULL DEFAULT '',
    `projectUuid` TEXT NOT NULL DEFAULT '',
    `workflowStage` TEXT NOT NULL DEFAULT 'confirmed',
    `primaryCategoryId` TEXT,
    `secondaryCategoryId` TEXT,
    `generalCostMode` TEXT NOT NULL DEFAULT 'amount',
    `generalCostValue` REAL NOT NULL DEFAULT 0,
    `deliveryInfo` TEXT
)
""".trimIndent())
        // Columns are copied by name: a table that reached version 8 through ALTER TABLE has its
        // later columns at the end, so copying SELECT * by position would shift them.
        val columns = listOf(
            "id", "sourceRow", "acceptedMonth", "publishChannel", "brand", "product", "prContact",
            "contentFormat", "cooperationStatus", "orderStatus", "cooperationAt", "publishDate",
            "rawPublishDate", "scriptStatus", "materialStatus", "editingStatus", "publishUrl",
            "settlementStatus", "reportStatus", "amount", "rebateRate", "paymentMethod",
            "platformCommissionRate", "dataCost", "receivedAmountOverride", "deadlineDate", "deadlineAt",
            "settlementDate", "note", "rebateStatus", "archivedAt", "trashedAt", "creatorAccountId",
            "cloudId", "ownerUserId", "syncStatus", "syncVersion", "lastSyncedAt", "deletedAt",
            "lastModifiedDeviceId", "createdAt", "updatedAt", "ledgerId", "projectUuid", "workflowStage",
            "primaryCategoryId", "secondaryCategoryId", "generalCostMode", "generalCostValue", "deliveryInfo",
        ).joinToString(", ") { "`$it`" }
        // Both column lists are the same string, so each value lands in the column of the same
        // name; a column added to the CREATE above must also be added here, or it takes its
        // default. Copying id keeps deal ids, so the 'legacy-local-' values built from them stay
        // consistent.
        db.execSQL("INSERT INTO `deals` ($columns) SELECT $columns FROM `deals_legacy_8_9`")
        db.execSQL("DROP TABLE `deals_legacy_8_9`")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_brand` ON `deals` (`brand`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_publishChannel` ON `deals` (`publishChannel`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_settlementDate` ON `deals` (`settlementDate`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_settlementStatus` ON `deals` (`settlementStatus`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_trashedAt` ON `deals` (`trashedAt`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_cloudId` ON `deals` (`cloudId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_ownerUserId` ON `deals` (`ownerUserId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_syncStatus` ON `deals` (`syncStatus`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_creatorAccountId` ON `deals` (`creatorAccountId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_ledgerId` ON `deals` (`ledgerId`)")
        // Created after the copy, so it checks the derived projectUuid values; it requires that no
        // two deals share a non-empty cloudId.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_deals_projectUuid` ON `deals` (`projectUuid`)")
    }

    private fun extendCreatorAccounts(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `creator_accounts` ADD COLUMN `ledgerId` TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE `creator_accounts` ADD COLUMN `accountUuid` TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE `creator_accounts` ADD COLUMN `syncStatus` TEXT NOT NULL DEFAULT 'pending'")
        db.execSQL("ALTER TABLE `creator_accounts` ADD COLUMN `syncVersion` INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE `creator_accounts` ADD COLUMN `lastSyncedAt` INTEGER")
        db.execSQL("ALTER TABLE `creator_accounts` ADD COLUMN `deletedAt` INTEGER")
        db.execSQL("ALTER TABLE `creator_accounts` ADD COLUMN `lastModifiedDeviceId` TEXT")
        // Each account gets accountUuid 'legacy-account-' plus its id, e.g. id 3 gives
        // 'legacy-account-3'.
        db.execSQL("""
UPDATE `creator_accounts`
SET `ledgerId`='$LEGACY_LEDGER_ID',
    `accountUuid`='legacy-account-' || `id`,
    `syncStatus`='pending',
    `syncVersion`=0
""".trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_creator_accounts_ledgerId` ON `creator_accounts` (`ledgerId`)")
        // This must follow the backfill: before it every row holds the default '', and two or more
        // accounts would break uniqueness.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_creator_accounts_accountUuid` ON `creator_accounts` (`accountUuid`)")
    }

    private fun extendImportIssues(db: SupportSQLiteDatabase) {
        // This table names the column ledger_id, not ledgerId as the other tables do.
        db.execSQL("ALTER TABLE `import_issues` ADD COLUMN `ledger_id` TEXT NOT NULL DEFAULT ''")
        db.execSQL("UPDATE `import_issues` SET `ledger_id`='$LEGACY_LEDGER_ID'")
    }

    private fun seedCategories(db: SupportSQLiteDatabase) {
        seedCategoryLevel(db, 1, "publishChannel")
        seedCategoryLevel(db, 2, "contentFormat")
    }

    /**
     * One timestamp per level serves as createdAt and updatedAt for every option at that level.
     * sourceColumn is interpolated into the SQL as an identifier.
     */
    private fun seedCategoryLevel(db: SupportSQLiteDatabase, level: Int, sourceColumn: String) {
        val now = Instant.now().toEpochMilli()
        db.query(
            """
            SELECT DISTINCT `$sourceColumn`
            FROM `deals`
            WHERE `$sourceColumn` IS NOT NULL AND TRIM(`$sourceColumn`) != ''
            ORDER BY `$sourceColumn`
            """.trimIndent(),
        ).use { cursor ->
            var sortOrder = 0
            // The query skips NULL and blank values, so getString(0) is non-null. DISTINCT
            // compares raw text, so ' video' and 'Video' arrive as separate rows.
            while (cursor.moveToNext()) {
                val name = cursor.getString(0)
                // Trimming and lowercasing with Locale.ROOT makes the derived id ignore case and
                // surrounding spaces, whatever the device locale.
                val normalized = name.trim().lowercase(Locale.ROOT)
                // Deterministic id derived from level and normalized name.
                val id = UUID.nameUUIDFromBytes(
                    "legacy-category:$level:$normalized".toByteArray(StandardCharsets.UTF_8),
                ).toString()
                // Because the id depends only on level and normalized name, a second spelling that
                // normalizes the same, or a rerun, is ignored; the stored name is the first
                // spelling in sort order, untrimmed.
                db.execSQL(
                    """
INSERT OR IGNORE INTO `category_options` (
    `id`, `ledgerId`, `level`, `name`, `sortOrder`, `isActive`,
    `createdAt`, `updatedAt`, `deletedAt`, `syncStatus`, `syncVersion`,
    `lastSyncedAt`, `lastModifiedDeviceId`
) VALUES (?, ?, ?, ?, ?, 1, ?, ?, NULL, 'pending', 0, NULL, NULL)
""".trimIndent(),
                    arrayOf(id, LEGACY_LEDGER_ID, level, name, sortOrder, now, now),
                )
                // sortOrder advances even when the insert was ignored: ' video', 'Video', 'Vlog'
                // sort in that order and get 0, ignored, 2, leaving a gap at 1.
                sortOrder += 1
            }
        }
    }
}
