package com.belretix.selfmediastats.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider

internal val testContext: Context get() = ApplicationProvider.getApplicationContext()

/** The repositories, built from AppDatabase.getInstance the way SelfMediaStatsApplication builds them. */
internal class AppRepositories(context: Context = testContext) {
    val database: AppDatabase = AppDatabase.getInstance(context)
    val ledgerRepository = LedgerRepository(database, database.ledgerDao(), database.dealDao(), database.receiptDao(), database.categoryOptionDao(), database.creatorAccountDao(), database.importIssueDao())
    val projectRepository = ProjectRepository(
        database = database,
        dealDao = database.dealDao(),
        receiptDao = database.receiptDao(),
        categoryOptionDao = database.categoryOptionDao(),
        creatorAccountDao = database.creatorAccountDao(),
        importIssueDao = database.importIssueDao()
    )
}

/** AppDatabase keeps one instance per process: close it and forget it, so the next test opens its own file. */
internal fun resetAppDatabase() {
    val instance = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (instance.get(null) as AppDatabase?)?.close()
    instance.set(null, null)
    testContext.deleteDatabase("self_media_stats.db")
}
