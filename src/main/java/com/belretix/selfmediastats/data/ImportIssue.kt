/*
 * Room entity recording one import problem: the source row, a code, a message, when it was
 * recorded and the id of its ledger.
 */
package com.belretix.selfmediastats.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant

@Entity(tableName = "import_issues")
data class ImportIssue(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sourceRow: Int,
    val code: String,
    val message: String,
    val createdAt: Instant = Instant.now(),
    @ColumnInfo(name = "ledger_id", defaultValue = "") val ledgerId: String = "",
)
