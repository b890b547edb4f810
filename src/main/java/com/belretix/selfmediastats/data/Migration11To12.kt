/*
 * Room migration from schema 11 to 12 adds a nullable settlementAt column to deals and creates the
 * receipt_attachments table with two indexes.
 */
package com.belretix.selfmediastats.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration11To12 : Migration(11, 12) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // No default is given, so every existing deal gets NULL here.
        db.execSQL("ALTER TABLE deals ADD COLUMN settlementAt INTEGER")
        // Version 12 also lists ReceiptAttachment; the table matches what Room generates for it.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `receipt_attachments` (
                `receiptId` TEXT NOT NULL,
                `projectUuid` TEXT NOT NULL,
                `ledgerId` TEXT NOT NULL,
                `createdAt` INTEGER NOT NULL,
                PRIMARY KEY(`receiptId`, `projectUuid`)
            )
            """.trimIndent(),
        )
        // The composite key allows one row per receipt and project pair; IF NOT EXISTS lets these
        // statements run without error when the table or indexes already exist.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_receipt_attachments_projectUuid` ON `receipt_attachments` (`projectUuid`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_receipt_attachments_ledgerId` ON `receipt_attachments` (`ledgerId`)")
    }
}
