/*
 * Builds a version 1 database file by hand and opens it through the app's repositories, which
 * migrates it to version 12. The test then checks what the migrations made of the legacy rows. Old
 * deals move into one legacy ledger, with stages, costs and categories derived from their columns.
 * The settled deal gains a receipt, and import issues follow into the ledger.
 */
package com.belretix.selfmediastats.data

import android.database.sqlite.SQLiteDatabase
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {
    @After
    fun closeDatabase() = resetAppDatabase()

    /** Version 1: the deals columns no migration adds, and the import issues. */
    private fun createVersion1Database() {
        // The file name is the one the app opens, so AppRepositories finds this file instead of
        // creating a new one.
        SQLiteDatabase.openOrCreateDatabase(testContext.getDatabasePath("self_media_stats.db"), null).use { db ->
            db.execSQL(
                "CREATE TABLE deals (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sourceRow INTEGER, acceptedMonth TEXT, " +
                    "publishChannel TEXT, brand TEXT, product TEXT, prContact TEXT, contentFormat TEXT, cooperationStatus TEXT, " +
                    "orderStatus TEXT, publishDate TEXT, rawPublishDate TEXT, scriptStatus TEXT, materialStatus TEXT, " +
                    "editingStatus TEXT, publishUrl TEXT, settlementStatus TEXT, reportStatus TEXT, amount REAL NOT NULL, " +
                    "rebateRate REAL NOT NULL, paymentMethod TEXT, platformCommissionRate REAL NOT NULL, dataCost REAL NOT NULL, " +
                    "receivedAmountOverride REAL, settlementDate TEXT, note TEXT, rebateStatus TEXT, " +
                    "createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)",
            )
            db.execSQL(
                "CREATE TABLE import_issues (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sourceRow INTEGER NOT NULL, " +
                    "code TEXT NOT NULL, message TEXT NOT NULL, createdAt INTEGER NOT NULL)",
            )
            // Each deal gets createdAt 1 and updatedAt 2, and only the columns the checks read are
            // filled.
            val insert = "INSERT INTO deals (brand, publishChannel, contentFormat, settlementStatus, settlementDate, scriptStatus, " +
                "amount, rebateRate, platformCommissionRate, dataCost, createdAt, updatedAt) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, 2)"
            db.execSQL(insert, arrayOf("品牌甲", "小红书", "报备图文", "是", "2025-06-30", "已完成", 1000.0, 0.1, 0.05, 50.0))
            // Two unsettled deals: one has a script status and the other has its statuses left
            // null.
            db.execSQL(insert, arrayOf("品牌乙", "抖音", null, "否", null, "未完成", 500.0, 0.0, 0.0, 0.0))
            db.execSQL(insert, arrayOf("品牌丙", "抖音", null, "否", null, null, 300.0, 0.0, 0.0, 0.0))
            db.execSQL("INSERT INTO import_issues (sourceRow, code, message, createdAt) VALUES (3, 'BAD_DATE', '日期无法识别', 1)")
            // Setting the user version to 1 makes Room treat the file as version 1 and run its
            // migrations from there.
            db.version = 1
        }
    }

    @Test
    fun version1DatabaseMigratesTo12() = runBlocking {
        createVersion1Database()
        // Opening runs every migration and Room's schema check against the version 12 entities.
        val app = AppRepositories()
        val ledger = app.ledgerRepository.observeLedgers().first().single()
        assertEquals("legacy-self-media", ledger.id)
        assertEquals("我的自媒体账本", ledger.name)

        val deals = app.projectRepository.observeProjects(ledger.id).first().associateBy { it.brand }
        val settled = deals.getValue("品牌甲")
        // The first inserted row gets id 1 under AUTOINCREMENT, and its project uuid carries that
        // id.
        assertEquals("legacy-local-1", settled.projectUuid)
        assertEquals(ProjectStage.Archived.storageValue, settled.workflowStage)
        // The deal's data cost of 50 is carried over as its other cost.
        assertEquals(50.0, settled.otherCost, 0.0)
        assertEquals(ProjectStage.InProgress.storageValue, deals.getValue("品牌乙").workflowStage)
        // A deal whose statuses were never filled in is still in progress.
        assertEquals(ProjectStage.InProgress.storageValue, deals.getValue("品牌丙").workflowStage)

        // The settled deal became a receipt of its net amount on its settlement date.
        val receipt = app.projectRepository.receiptsForLedger(ledger.id).first().single()
        assertEquals(settled.projectUuid, receipt.projectUuid)
        // The expected 800 is the amount of 1000, less the 10% rebate (100), less the 5% platform
        // commission (50), less the other cost of 50.
        assertEquals(800.0, receipt.amount, 0.001)
        assertEquals(LocalDate.of(2025, 6, 30), receipt.receivedAt)

        // The legacy texts became categories, and the deals point at them.
        val platforms = app.projectRepository.categories(ledger.id, 1).first()
        assertEquals(listOf("小红书", "抖音").sorted(), platforms.map { it.name }.sorted())
        assertEquals(platforms.single { it.name == "小红书" }.id, settled.primaryCategoryId)
        assertEquals("报备图文", app.projectRepository.categories(ledger.id, 2).first().single { it.id == settled.secondaryCategoryId }.name)
        assertEquals(listOf("BAD_DATE"), app.projectRepository.importIssues(ledger.id).first().map { it.code })
    }
}
