/*
 * Covers the project repository on a fresh database, with one ledger saved before each test. It
 * tests editing, workflow stages with archive and restore, receipts, the trash, categories and
 * creator accounts. The helpers save a deal and read it back by its uuid, so every check sees the
 * stored form rather than the object passed in. The database is closed and deleted after each
 * test.
 */
package com.belretix.selfmediastats.data

import com.belretix.selfmediastats.domain.ProjectWorkflow
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectRepositoryTest {
    private val app = AppRepositories()
    private val projects = app.projectRepository
    private val ledger = Ledger(name = "自媒体账本")

    @Before
    fun createLedger() = runBlocking { app.ledgerRepository.saveLedger(ledger) }

    @After
    fun closeDatabase() = resetAppDatabase()

    private suspend fun newProject(brand: String, stage: ProjectStage = ProjectStage.Confirmed): Deal {
        // Each new deal has an amount of 1000 and a chosen stage, Confirmed unless the test needs
        // another.
        val deal = Deal(ledgerId = ledger.id, brand = brand, amount = 1000.0, workflowStage = stage.storageValue)
        projects.saveProject(ledger.id, deal)
        // Reading back by uuid returns the stored deal, with whatever id the save assigned.
        return project(deal.projectUuid)
    }

    private suspend fun project(uuid: String) =
        requireNotNull(projects.observeProjectWithReceipts(ledger.id, uuid).first()).project

    private suspend fun listed() = projects.observeProjects(ledger.id).first().map { it.brand }

    private suspend fun trashed() = projects.trash(ledger.id).first().map { it.brand }

    @Test
    fun createEditAndSetSettlementDate() = runBlocking<Unit> {
        val created = newProject("品牌甲")
        projects.saveProject(ledger.id, created.copy(brand = "品牌乙", settlementStatus = "是", settlementDate = LocalDate.of(2026, 3, 5)))
        val edited = projects.observeProjects(ledger.id).first().single()
        // Saving the copy updates the same row rather than adding one.
        assertEquals(created.id, edited.id)
        assertEquals("品牌乙", edited.brand)
        assertEquals(LocalDate.of(2026, 3, 5), edited.settlementDate)
        // A project stated for another ledger is refused.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { projects.saveProject("other-ledger", edited) }
        }
    }

    @Test
    fun advanceRollBackArchiveAndRestore() = runBlocking<Unit> {
        var deal = newProject("品牌甲")
        // Each move rereads the deal, so the next copy starts from the stored row.
        suspend fun moveTo(stage: ProjectStage) {
            projects.saveProject(ledger.id, deal.copy(workflowStage = stage.storageValue))
            deal = project(deal.projectUuid)
            assertEquals(stage, ProjectStage.fromStorage(deal.workflowStage))
        }
        // The workflow functions give the next stage. The moves start from Confirmed, complete
        // from InProgress and roll back from ExecutionCompleted, all without receipts.
        moveTo(ProjectWorkflow.start(ProjectStage.Confirmed))
        moveTo(ProjectWorkflow.completeExecution(ProjectStage.InProgress, hasReceipts = false))
        moveTo(ProjectWorkflow.rollback(ProjectStage.ExecutionCompleted, hasReceipts = false))
        projects.archiveProject(ledger.id, deal.projectUuid)
        assertNotNull(project(deal.projectUuid).archivedAt)
        // Only an archived project can be restored; the chosen stage is stored as set by hand, so
        // no date inference moves it on.
        projects.restoreArchivedProject(ledger.id, deal.projectUuid, ProjectStage.InProgress)
        val restored = project(deal.projectUuid)
        assertEquals(null, restored.archivedAt)
        assertEquals(ProjectStage.InProgress.manualStorageValue, restored.workflowStage)
        // A second restore, of a project no longer archived and to the Payment stage, is refused.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { projects.restoreArchivedProject(ledger.id, deal.projectUuid, ProjectStage.Payment) }
        }
    }

    @Test
    fun recordEditAndDeleteReceipt() = runBlocking {
        val deal = newProject("品牌甲", ProjectStage.ExecutionCompleted)
        val receipt = Receipt(ledgerId = ledger.id, projectUuid = deal.projectUuid, amount = 300.0)
        projects.saveReceipt(ledger.id, receipt)
        // Recording a receipt moves a completed project to the payment stage.
        assertEquals(ProjectStage.Payment.storageValue, project(deal.projectUuid).workflowStage)
        // The copy keeps the receipt's id, so this edits it and a single receipt of 500 remains.
        projects.saveReceipt(ledger.id, receipt.copy(amount = 500.0))
        assertEquals(listOf(500.0), projects.receiptsForLedger(ledger.id).first().map { it.amount })
        projects.deleteReceipt(ledger.id, receipt)
        assertTrue(projects.receiptsForLedger(ledger.id).first().isEmpty())
    }

    @Test
    fun trashRestoreDeleteForeverEmptyAndPurge() = runBlocking {
        val a = newProject("甲")
        val b = newProject("乙")
        val c = newProject("丙")
        projects.trashProject(ledger.id, a.projectUuid)
        assertEquals(listOf("甲"), trashed())
        assertFalse("甲" in listed())
        projects.restoreProject(ledger.id, a.projectUuid)
        assertTrue("甲" in listed())
        assertTrue(trashed().isEmpty())

        // Permanent deletion works on a trashed project and also removes it from the trash.
        projects.trashProject(ledger.id, a.projectUuid)
        projects.deleteProjectPermanently(ledger.id, a.projectUuid)
        assertTrue(trashed().isEmpty())

        projects.trashProject(ledger.id, b.projectUuid)
        // The short sleeps put b's trash time strictly before the cutoff and c's strictly after
        // it, so the purge takes b only.
        Thread.sleep(5)
        val cutoff = Instant.now()
        Thread.sleep(5)
        projects.trashProject(ledger.id, c.projectUuid)
        // Only what was trashed before the cutoff is purged.
        projects.deleteExpiredTrash(ledger.id, cutoff)
        assertEquals(listOf("丙"), trashed())
        // Emptying the trash removes c as well. With a deleted and b purged, the ledger has no
        // projects left.
        projects.emptyTrash(ledger.id)
        assertTrue(trashed().isEmpty())
        assertTrue(listed().isEmpty())
    }

    @Test
    fun addRenameDisableDeleteAndReorderCategories() = runBlocking {
        // With all set, disabled categories are listed too; deleted ones are filtered out here.
        suspend fun level1(all: Boolean = true) = projects.categories(ledger.id, 1, all).first().filter { it.deletedAt == null }
        projects.saveCategory(ledger.id, 1, "新平台")
        val added = level1().single { it.name == "新平台" }
        // Passing the id renames that category instead of adding one.
        projects.saveCategory(ledger.id, 1, "改名平台", added.id)
        assertEquals("改名平台", level1().single { it.id == added.id }.name)
        assertThrows(IllegalArgumentException::class.java) {
            // A name that equals an existing one after trimming is refused.
            runBlocking { projects.saveCategory(ledger.id, 1, " 改名平台 ") }
        }
        projects.setCategoryActive(ledger.id, added.id, false)
        assertFalse(level1(all = false).any { it.id == added.id })

        // A category some project uses is only disabled; an unused one is deleted for good.
        val used = level1().first()
        // A project pointing at the first category makes it count as used.
        projects.saveProject(ledger.id, Deal(ledgerId = ledger.id, primaryCategoryId = used.id))
        projects.deleteCategory(ledger.id, used.id)
        projects.deleteCategory(ledger.id, added.id)
        // The used category stays listed but inactive, and the unused one is no longer listed at
        // all.
        assertFalse(level1().single { it.id == used.id }.isActive)
        assertFalse(level1().any { it.id == added.id })

        val reversed = level1().map { it.id }.reversed()
        // The ids in their new order set the listing order.
        projects.reorderCategories(ledger.id, 1, reversed)
        assertEquals(reversed, level1().map { it.id })
    }

    @Test
    fun addAndRemoveCreatorAccounts() = runBlocking {
        // saveCreatorAccount returns the new account's id, which is used below to find it.
        val first = projects.saveCreatorAccount(ledger.id, CreatorAccount(platform = "小红书", accountName = " 小号 "))
        val second = projects.saveCreatorAccount(ledger.id, CreatorAccount(platform = "抖音", accountName = "主号"))
        assertNotEquals(first, second)
        val accounts = projects.creatorAccounts(ledger.id).first()
        // Names are stored trimmed and listed by name.
        assertEquals(listOf("主号", "小号"), accounts.map { it.accountName })
        projects.deleteCreatorAccount(ledger.id, accounts.first { it.id == first })
        assertEquals(listOf("主号"), projects.creatorAccounts(ledger.id).first().map { it.accountName })
    }
}
