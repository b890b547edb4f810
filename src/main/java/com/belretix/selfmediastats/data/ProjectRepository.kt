/*
 * Exposes ledger-scoped Flows of projects, receipts, categories, creator accounts and import
 * issues, and performs the writes that change them. Most writes first check that the target row
 * belongs to the given ledger, throwing through require, then stamp updatedAt, set syncStatus to
 * "pending" and clear deletedAt. Changes that touch several rows or tables, such as saving a
 * receipt, importing, deleting projects and editing categories, run inside
 * database.withTransaction, so a failed check or write rolls the whole change back. Permanent
 * deletion is a tombstone that takes the project's receipts with it, while trash is a separate
 * state entered and left through moveToTrash and restoreFromTrash.
 */
package com.belretix.selfmediastats.data

import androidx.room.withTransaction
import com.belretix.selfmediastats.domain.CategoryDeleteDecision
import com.belretix.selfmediastats.domain.CategoryRules
import com.belretix.selfmediastats.domain.ProjectWorkflow
import com.belretix.selfmediastats.excel.LedgerImportBatch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import java.time.Instant

/**
 * The DAOs and forLedgerImport are internal rather than private so that module code handed this
 * repository, as importLedgerBatch does, can reach them; database and creatorAccountDao stay
 * private.
 */
class ProjectRepository(
    private val database: AppDatabase,
    internal val dealDao: DealDao,
    internal val receiptDao: ReceiptDao,
    internal val categoryOptionDao: CategoryOptionDao,
    private val creatorAccountDao: CreatorAccountDao,
    internal val importIssueDao: ImportIssueDao,
) {
    /**
     * The DAO already leaves out tombstoned rows; projects in the trash are left out here.
     */
    fun observeProjects(ledgerId: String): Flow<List<Deal>> =
        dealDao.observeByLedger(ledgerId).map { projects -> projects.filter { it.trashedAt == null } }

    /**
     * Spans every ledger and filters only on deletedAt, so trashed projects are still included
     * here, unlike observeProjects.
     */
    fun accountProjectsForPoints(): Flow<List<Deal>> =
        dealDao.internalObserveAllForSync().map { projects -> projects.filter { it.deletedAt == null } }

    /**
     * Emits null while the project row is absent and re-emits whenever either the project or its
     * receipts change.
     */
    fun observeProjectWithReceipts(ledgerId: String, projectUuid: String): Flow<ProjectWithReceipts?> =
        combine(
            dealDao.observeProject(ledgerId, projectUuid),
            receiptDao.observeForProject(ledgerId, projectUuid),
        ) { project, receipts -> project?.let { ProjectWithReceipts(it, receipts) } }

    fun receiptsForLedger(ledgerId: String): Flow<List<Receipt>> =
        receiptDao.observeByLedger(ledgerId)

    fun categories(ledgerId: String, level: Int, includeInactive: Boolean = false): Flow<List<CategoryOption>> =
        categoryOptionDao.observeByLevel(ledgerId, level, includeInactive)

    fun creatorAccounts(ledgerId: String): Flow<List<CreatorAccount>> =
        creatorAccountDao.observeByLedger(ledgerId)

    fun importIssues(ledgerId: String): Flow<List<ImportIssue>> =
        importIssueDao.observeByLedger(ledgerId)

    fun trash(ledgerId: String): Flow<List<Deal>> =
        dealDao.observeTrashByLedger(ledgerId)

    suspend fun saveProject(ledgerId: String, project: Deal) {
        require(project.ledgerId == ledgerId) { "项目不属于当前账本" }
        project.creatorAccountId?.let { accountId ->
            require(creatorAccountDao.getById(ledgerId, accountId) != null) { "绑定账号不存在或不属于当前账本" }
        }
        val now = Instant.now()
        // An id of 0 marks a new row, which gets createdAt now; an existing row keeps the
        // createdAt the caller passed in.
        val createdAt = if (project.id == 0L) now else project.createdAt
        val prepared = project.copy(
            syncStatus = "pending",
            deletedAt = null,
            createdAt = createdAt,
            updatedAt = now,
        )
        if (prepared.id == 0L) {
            dealDao.insert(prepared)
        } else {
            // Looks the project up by uuid within this ledger and requires the same id, so a row
            // from another ledger, or a uuid paired with a different id, is rejected before
            // update.
            require(dealDao.getProject(ledgerId, project.projectUuid)?.id == project.id) { "项目不属于当前账本" }
            dealDao.update(prepared)
        }
    }

    suspend fun replaceImportedData(ledgerId: String, projects: List<Deal>, issues: List<ImportIssue>) =
        database.withTransaction {
            // Receipts are soft-deleted before the ledger's projects are cleared.
            receiptDao.tombstoneForLedger(ledgerId, Instant.now())
            dealDao.clearLedger(ledgerId)
            importIssueDao.deleteForLedger(ledgerId)
            // forLedgerImport resets id to 0, so each imported project is inserted as a new row
            // rather than overwriting one, as saveProject also treats id 0.
            dealDao.insertAll(projects.map { it.forLedgerImport(ledgerId) })
            // Issue ids are reset the same way and are rebound to the target ledger.
            importIssueDao.insertAll(issues.map { it.copy(id = 0L, ledgerId = ledgerId) })
        }

    /**
     * Unlike replaceImportedData, existing projects and receipts stay, but the ledger's old import
     * issues are still replaced by the new ones.
     */
    suspend fun appendImportedData(ledgerId: String, projects: List<Deal>, issues: List<ImportIssue>) =
        database.withTransaction {
            importIssueDao.deleteForLedger(ledgerId)
            dealDao.insertAll(projects.map { it.forLedgerImport(ledgerId) })
            importIssueDao.insertAll(issues.map { it.copy(id = 0L, ledgerId = ledgerId) })
        }

    suspend fun importLedgerBatch(
        ledgerId: String,
        batch: LedgerImportBatch,
        replaceExisting: Boolean,
    ) {
        require(!batch.hasBlockingIssues) { "导入文件包含阻断问题" }
        require(batch.projects.all { it.ledgerId == ledgerId }) { "项目不属于目标账本" }
        require(batch.receipts.all { it.ledgerId == ledgerId }) { "收款记录不属于目标账本" }
        require(batch.categories.all { it.ledgerId == ledgerId }) { "类型不属于目标账本" }
        // Every receipt must point at a project inside the same batch; a receipt for "p2" when the
        // batch holds only "p1" fails here, before anything is written.
        val projectUuids = batch.projects.map { it.projectUuid }.toSet()
        require(batch.receipts.all { it.projectUuid in projectUuids }) { "收款记录没有匹配项目" }

        // The batch's categories, projects, receipts and issues are written in one transaction.
        database.withTransaction {
            // Inside withTransaction the block has no receiver, so this is the repository itself,
            // handed to the action.
            ImportLedgerBatchAction(replaceExisting, this, ledgerId, batch).run()
        }
    }

    suspend fun saveCreatorAccount(ledgerId: String, account: CreatorAccount): Long {
        // A blank ledgerId is accepted and filled in with the target ledger when the account is
        // prepared.
        require(account.ledgerId.isBlank() || account.ledgerId == ledgerId) { "账号不属于当前账本" }
        val existing = account.id.takeIf { it != 0L }?.let {
            creatorAccountDao.getById(ledgerId, it)
        }
        require(account.id == 0L || existing != null) { "账号不存在或不属于当前账本" }
        val now = Instant.now()
        val prepared = account.copy(
            ledgerId = ledgerId,
            platform = account.platform.trim(),
            accountName = account.accountName.trim(),
            accountId = account.accountId.trim(),
            homepageUrl = account.homepageUrl.trim(),
            followerCount = account.followerCount.coerceAtLeast(0L),
            likeCount = account.likeCount.coerceAtLeast(0L),
            note = account.note.trim(),
            createdAt = existing?.createdAt ?: now,
            updatedAt = now,
            syncStatus = "pending",
            deletedAt = null,
        )
        // Returns the generated id for an insert and the unchanged id for an update.
        return if (prepared.id == 0L) {
            creatorAccountDao.insertCreatorAccount(prepared)
        } else {
            creatorAccountDao.updateCreatorAccount(prepared)
            prepared.id
        }
    }

    suspend fun deleteCreatorAccount(ledgerId: String, account: CreatorAccount) {
        require(account.ledgerId == ledgerId) { "账号不属于当前账本" }
        val affected = creatorAccountDao.tombstone(ledgerId, account.id, Instant.now())
        // A count other than 1 means no row matched this ledger and id.
        require(affected == 1) { "账号不存在或不属于当前账本" }
    }

    suspend fun saveReceipt(ledgerId: String, receipt: Receipt) {
        require(receipt.ledgerId == ledgerId) { "收款记录不属于当前账本" }
        database.withTransaction {
            val project = dealDao.getProject(ledgerId, receipt.projectUuid)
                ?: throw IllegalArgumentException("收款记录没有匹配项目")
            val now = Instant.now()
            receiptDao.upsert(
                receipt.copy(
                    createdAt = receipt.createdAt,
                    updatedAt = now,
                    syncStatus = "pending",
                    deletedAt = null,
                ),
            )
            // Recording a receipt may advance the project's workflow stage through
            // ProjectWorkflow.recordReceipt.
            val current = ProjectStage.fromStorage(project.workflowStage)
            val next = ProjectWorkflow.recordReceipt(current)
            // The project is rewritten only when the stage changes; archivedAt is then cleared so
            // the project leaves the archive.
            if (next != current) {
                dealDao.update(
                    project.copy(
                        workflowStage = next.storageValue,
                        archivedAt = null,
                        syncStatus = "pending",
                        deletedAt = null,
                        updatedAt = now,
                    ),
                )
            }
        }
    }

    suspend fun archiveProject(ledgerId: String, projectUuid: String) {
        database.withTransaction {
            val project = dealDao.getProject(ledgerId, projectUuid)
                ?: throw IllegalArgumentException("归档项目不存在或不属于当前账本")
            val now = Instant.now()
            // Archiving again keeps the first archivedAt, while updatedAt moves to now.
            dealDao.update(
                project.copy(
                    workflowStage = ProjectStage.Archived.storageValue,
                    archivedAt = project.archivedAt ?: now,
                    syncStatus = "pending",
                    deletedAt = null,
                    updatedAt = now,
                ),
            )
        }
    }

    suspend fun deleteReceipt(ledgerId: String, receipt: Receipt) {
        require(receipt.ledgerId == ledgerId) { "收款记录不属于当前账本" }
        // The receipt is matched by ledger, project uuid and id together; anything but one
        // affected row throws.
        val affected = receiptDao.tombstone(ledgerId, receipt.projectUuid, receipt.id, Instant.now())
        require(affected == 1) { "收款记录不存在或不属于当前账本" }
    }

    /**
     * Delegates to the overload that takes the repository, running it in one transaction so any
     * throw rolls back its writes.
     */
    suspend fun restoreArchivedProject(
        ledgerId: String,
        projectUuid: String,
        targetStage: ProjectStage,
    ): Deal = database.withTransaction {
        // The checks run before any write, so a throw here leaves the project unchanged.
        restoreArchivedProject(this, ledgerId, projectUuid, targetStage)
    }

    suspend fun trashProject(ledgerId: String, projectUuid: String) {
        // A count other than 1 means no project with this uuid was moved in this ledger.
        val affected = dealDao.moveToTrash(ledgerId, projectUuid, Instant.now())
        require(affected == 1) { "项目不存在或不属于当前账本" }
    }

    suspend fun restoreProject(ledgerId: String, projectUuid: String) {
        val affected = dealDao.restoreFromTrash(ledgerId, projectUuid, Instant.now())
        require(affected == 1) { "项目不存在或不属于当前账本" }
    }

    suspend fun deleteProjectPermanently(ledgerId: String, projectUuid: String) {
        database.withTransaction {
            // The lookup runs first so an unknown uuid throws instead of tombstoning nothing
            // silently.
            dealDao.getProject(ledgerId, projectUuid)
                ?: throw IllegalArgumentException("项目不存在或不属于当前账本")
            val now = Instant.now()
            // Receipts of the project are soft-deleted along with it.
            receiptDao.tombstoneForProject(ledgerId, projectUuid, now)
            dealDao.tombstoneProject(ledgerId, projectUuid, now)
        }
    }

    suspend fun emptyTrash(ledgerId: String) {
        database.withTransaction {
            // Each trashed project is tombstoned with its receipts; Instant.now() is read per
            // project, so timestamps can differ slightly between them.
            dealDao.getTrashByLedger(ledgerId).forEach { project ->
                tombstoneProject(ledgerId, project.projectUuid, Instant.now())
            }
        }
    }

    suspend fun deleteExpiredTrash(ledgerId: String, cutoff: Instant) {
        database.withTransaction {
            // Same as emptyTrash, limited to the projects getExpiredTrashByLedger returns for the
            // cutoff.
            dealDao.getExpiredTrashByLedger(ledgerId, cutoff).forEach { project ->
                tombstoneProject(ledgerId, project.projectUuid, Instant.now())
            }
        }
    }

    suspend fun saveCategory(
        ledgerId: String,
        level: Int,
        name: String,
        categoryId: String? = null,
    ) {
        // Only levels 1 and 2 exist; anything else throws before the database is touched.
        require(level == 1 || level == 2) { "分类层级无效" }
        val normalizedName = name.trim()
        require(normalizedName.isNotBlank()) { "请输入分类名称" }
        database.withTransaction {
            val levelOptions = categoryOptionDao.getByLevel(ledgerId, level)
            // exceptId lets a rename keep its own current name without counting as a clash.
            require(
                CategoryRules.nameAvailable(
                    rows = levelOptions,
                    ledgerId = ledgerId,
                    level = level,
                    candidate = normalizedName,
                    exceptId = categoryId,
                ),
            ) { "同一级别已存在该名称" }
            val now = Instant.now()
            val existing = categoryId?.let { categoryOptionDao.getById(ledgerId, it) }
            // An unknown categoryId throws instead of silently creating a new category.
            require(categoryId == null || existing != null) { "分类不存在或不属于当前账本" }
            // Editing cannot move a category to another level.
            require(existing == null || existing.level == level) { "分类层级不匹配" }
            // New categories are appended: with three options already at the level, sortOrder
            // becomes 3.
            val option = existing?.copy(
                name = normalizedName,
                updatedAt = now,
                syncStatus = "pending",
                deletedAt = null,
            ) ?: CategoryOption(
                ledgerId = ledgerId,
                level = level,
                name = normalizedName,
                sortOrder = levelOptions.size,
                createdAt = now,
                updatedAt = now,
            )
            categoryOptionDao.upsert(option)
        }
    }

    suspend fun setCategoryActive(ledgerId: String, categoryId: String, active: Boolean) {
        database.withTransaction {
            // Toggling isActive keeps the row and its position; only deleteCategory renumbers.
            val option = categoryOptionDao.getById(ledgerId, categoryId)
                ?: throw IllegalArgumentException("分类不存在或不属于当前账本")
            val now = Instant.now()
            categoryOptionDao.upsert(
                option.copy(isActive = active, updatedAt = now, syncStatus = "pending", deletedAt = null),
            )
        }
    }

    suspend fun deleteCategory(ledgerId: String, categoryId: String) {
        database.withTransaction {
            val option = categoryOptionDao.getById(ledgerId, categoryId)
                ?: throw IllegalArgumentException("分类不存在或不属于当前账本")
            // References are counted per level and id, and CategoryRules.deleteDecision maps that
            // count to either deactivating or tombstoning the option.
            val references = dealDao.countCategoryReferences(ledgerId, option.level, option.id)
            val now = Instant.now()
            when (CategoryRules.deleteDecision(references)) {
                CategoryDeleteDecision.Deactivate ->
                    categoryOptionDao.upsert(
                        option.copy(isActive = false, updatedAt = now, syncStatus = "pending", deletedAt = null),
                    )
                CategoryDeleteDecision.Delete ->
                    check(categoryOptionDao.tombstone(ledgerId, categoryId, now) == 1) { "分类删除失败" }
            }
            // Positions are renumbered after either outcome so sortOrder stays consecutive from 0.
            normalizeCategoryOrder(ledgerId, option.level, now)
        }
    }

    suspend fun reorderCategories(ledgerId: String, level: Int, orderedIds: List<String>) {
        require(level == 1 || level == 2) { "分类层级无效" }
        database.withTransaction {
            // Deleted categories are left out, so the ids are checked against the live set only.
            val options = categoryOptionDao.getByLevel(ledgerId, level).filter { it.deletedAt == null }
            // The list must name exactly the live ids, none missing and none extra; its order
            // becomes sortOrder, so ["c","a","b"] gives c 0, a 1, b 2.
            require(options.map { it.id }.toSet() == orderedIds.toSet()) { "排序列表与当前分类不一致" }
            val now = Instant.now()
            // Once the set check has passed, every id in orderedIds is present in byId, so
            // requireNotNull below does not fail.
            val byId = options.associateBy { it.id }
            categoryOptionDao.upsertAll(
                orderedIds.mapIndexed { index, id ->
                    requireNotNull(byId[id]).copy(
                        sortOrder = index,
                        updatedAt = now,
                        syncStatus = "pending",
                        deletedAt = null,
                    )
                },
            )
        }
    }

    private suspend fun normalizeCategoryOrder(
        ledgerId: String,
        level: Int,
        now: Instant,
    ) {
        // Positions follow the order returned by getByLevel, renumbered from 0 without gaps.
        // Deleted categories are skipped, so the renumbering does not bring them back.
        val options = categoryOptionDao.getByLevel(ledgerId, level).filter { it.deletedAt == null }
        // Every live option is rewritten and marked pending, even those whose position did not
        // change.
        categoryOptionDao.upsertAll(
            options.mapIndexed { index, option ->
                option.copy(sortOrder = index, updatedAt = now, syncStatus = "pending", deletedAt = null)
            },
        )
    }

    /**
     * Uses one timestamp for the receipts and the project and opens no transaction of its own, so
     * it relies on the caller's.
     */
    private suspend fun tombstoneProject(ledgerId: String, projectUuid: String, deletedAt: Instant) {
        receiptDao.tombstoneForProject(ledgerId, projectUuid, deletedAt)
        dealDao.tombstoneProject(ledgerId, projectUuid, deletedAt)
    }

    /**
     * Clears trashedAt and deletedAt as well as the id, so imported projects arrive live, outside
     * the trash, and pending sync.
     */
    internal fun Deal.forLedgerImport(ledgerId: String): Deal =
        copy(
            id = 0L,
            syncStatus = "pending",
            deletedAt = null,
            trashedAt = null,
            ledgerId = ledgerId,
        )
}
