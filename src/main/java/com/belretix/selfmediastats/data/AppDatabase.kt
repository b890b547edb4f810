/*
 * Room database over seven entity tables at schema version 12, handing out one DAO per table group
 * from a single lazily built instance. When an older file is opened, Room chains the registered
 * migrations in version order up to 12. Steps 1 to 8 are defined here as column additions, a
 * backfill and a new table; steps 8 to 12 come from separate objects. If any step in the chain is
 * missing, opening fails, because the builder sets no destructive fallback.
 */
package com.belretix.selfmediastats.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        Deal::class,
        Receipt::class,
        ReceiptAttachment::class,
        ImportIssue::class,
        Ledger::class,
        CategoryOption::class,
        CreatorAccount::class,
    ],
    version = 12,
    exportSchema = false,
)
/**
 * Lets Room store Instant and LocalDate fields through the epoch-millisecond and ISO-text mappings
 * in Converters.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dealDao(): DealDao
    abstract fun receiptDao(): ReceiptDao
    abstract fun importIssueDao(): ImportIssueDao
    abstract fun ledgerDao(): LedgerDao
    abstract fun categoryOptionDao(): CategoryOptionDao
    abstract fun creatorAccountDao(): CreatorAccountDao

    companion object {
        /**
         * Volatile makes an instance assigned inside the synchronized block visible to threads
         * that read it on the unlocked fast path.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is nullable, so existing deals get NULL and no default is needed.
                db.execSQL("ALTER TABLE deals ADD COLUMN archivedAt INTEGER")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deals ADD COLUMN deadlineDate TEXT")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deals ADD COLUMN cooperationAt INTEGER")
                db.execSQL("ALTER TABLE deals ADD COLUMN deadlineAt INTEGER")
                // Backfills deadlineAt from the old text date as the end of that day.
                // strftime('%s') reads the string as UTC and returns seconds, and multiplying by
                // 1000 gives the epoch milliseconds that Converters uses for Instant. Null or
                // empty dates are skipped, and text that strftime cannot parse yields NULL.
                db.execSQL(
                    """
                    UPDATE deals
                    SET deadlineAt = CAST(strftime('%s', deadlineDate || ' 23:59:00') AS INTEGER) * 1000
                    WHERE deadlineDate IS NOT NULL AND deadlineDate != ''
                    """.trimIndent(),
                )
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deals ADD COLUMN trashedAt INTEGER")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deals ADD COLUMN cloudId TEXT")
                db.execSQL("ALTER TABLE deals ADD COLUMN ownerUserId TEXT")
                // SQLite requires a DEFAULT when adding a NOT NULL column, so every existing deal
                // starts as 'pending' at version 0.
                db.execSQL("ALTER TABLE deals ADD COLUMN syncStatus TEXT NOT NULL DEFAULT 'pending'")
                db.execSQL("ALTER TABLE deals ADD COLUMN syncVersion INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE deals ADD COLUMN lastSyncedAt INTEGER")
                db.execSQL("ALTER TABLE deals ADD COLUMN deletedAt INTEGER")
                db.execSQL("ALTER TABLE deals ADD COLUMN lastModifiedDeviceId TEXT")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // This DDL and the indexes below must match what Room derives from CreatorAccount.
                // Room validates the schema after migrating and fails on any difference.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `creator_accounts` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `platform` TEXT NOT NULL,
                        `accountName` TEXT NOT NULL,
                        `accountId` TEXT NOT NULL,
                        `homepageUrl` TEXT NOT NULL,
                        `followerCount` INTEGER NOT NULL,
                        `likeCount` INTEGER NOT NULL,
                        `note` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL
                    )
                    """.trimIndent(),
                )
                // Index names follow Room's index_<table>_<column> pattern so they match the
                // entity's declared indices.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_creator_accounts_platform` ON `creator_accounts` (`platform`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_creator_accounts_accountName` ON `creator_accounts` (`accountName`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_creator_accounts_accountId` ON `creator_accounts` (`accountId`)")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deals ADD COLUMN creatorAccountId INTEGER")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_deals_creatorAccountId` ON `deals` (`creatorAccountId`)")
            }
        }

        /**
         * Double-checked locking: the second null check inside the lock stops two racing callers
         * from each building a database. The application context keeps the singleton from holding
         * a shorter-lived context.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "self_media_stats.db",
                ).addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, Migration8To9, Migration9To10, Migration10To11, Migration11To12).build()
                    .also { INSTANCE = it }
            }
        }
    }
}
