package com.belretix.selfmediastats.data

import androidx.room.Entity
import androidx.room.Index
import java.time.Instant

/**
 * Links one receipt to one project of the same ledger (the detail screen's link and unlink
 * receipt actions). A pair is stored once; Migration11To12 creates the table.
 */
@Entity(
    tableName = "receipt_attachments",
    primaryKeys = ["receiptId", "projectUuid"],
    indices = [Index("projectUuid"), Index("ledgerId")],
)
data class ReceiptAttachment(
    val receiptId: String,
    val projectUuid: String,
    val ledgerId: String,
    val createdAt: Instant = Instant.now(),
)
