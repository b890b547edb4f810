/*
 * Exercises the ledger lifecycle on a fresh database. Each template gets one ledger, seeded with
 * that template's default categories. Renaming a synced ledger marks it for upload again without
 * reseeding its categories. Permanent deletion needs the exact name and takes the ledger's
 * projects and categories with it.
 */
package com.belretix.selfmediastats.data

import com.belretix.selfmediastats.domain.TemplatePresentation
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LedgerRepositoryTest {
    private val app = AppRepositories()
    private val ledgers = app.ledgerRepository

    @After
    fun closeDatabase() = resetAppDatabase()

    private suspend fun categoryNames(ledgerId: String, level: Int) =
        app.projectRepository.categories(ledgerId, level).first().map { it.name }

    @Test
    fun createFromEachTemplateRenameAndDeletePermanently() = runBlocking {
        // On first start there is no ledger yet: the app asks for one to be created.
        assertTrue(ledgers.observeLedgers().first().isEmpty())
        // Each template's enum name doubles as the ledger name, which the name checks below rely
        // on.
        val created = LedgerTemplate.entries.map { template ->
            Ledger(name = template.name, template = template.storageValue).also { ledgers.saveLedger(it) }
        }
        created.forEach { ledger ->
            val labels = TemplatePresentation.forTemplate(LedgerTemplate.fromStorage(ledger.template))
            assertEquals(labels.primaryDefaults, categoryNames(ledger.id, 1))
            assertEquals(labels.secondaryDefaults, categoryNames(ledger.id, 2))
        }
        val first = created.first()
        // Marking the first ledger synced lets the check below see the rename make it pending
        // again.
        app.database.ledgerDao().internalMarkSynced(first.id, "user-1", 1, Instant.now(), "device-1")
        ledgers.saveLedger(ledgers.observeLedgers().first().single { it.id == first.id }.copy(name = "改名账本"))
        // Only two names remain, so the templates are the renamed self-media one and General.
        assertEquals(setOf("改名账本", "General"), ledgers.observeLedgers().first().map { it.name }.toSet())
        // A rename of a synced ledger is pending again, so the next sync uploads it.
        assertTrue(app.database.ledgerDao().internalGetPendingForSync().any { it.id == first.id })
        // Renaming does not seed the categories a second time.
        assertEquals(TemplatePresentation.forTemplate(LedgerTemplate.SelfMedia).primaryDefaults, categoryNames(first.id, 1))

        // A project in the ledger shows that permanent deletion removes projects too.
        app.projectRepository.saveProject(first.id, Deal(ledgerId = first.id, brand = "品牌"))
        // A name that only partly matches is refused.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { ledgers.deleteLedgerPermanently(first.id, "改名") }
        }
        ledgers.deleteLedgerPermanently(first.id, "改名账本")
        assertEquals(listOf("General"), ledgers.observeLedgers().first().map { it.name })
        assertTrue(app.projectRepository.observeProjects(first.id).first().isEmpty())
        assertTrue(categoryNames(first.id, 1).isEmpty())
    }
}
