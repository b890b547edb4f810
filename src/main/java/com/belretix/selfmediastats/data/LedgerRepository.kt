/*
 * Handles ledger writes that touch several DAOs, and runs each one inside a single Room
 * transaction so related rows change together or not at all. Claiming guest ledgers gives unowned
 * ledgers and their deals an owner and marks their other dependent rows pending. Saving a ledger
 * that did not exist before can also seed its default categories. Permanent deletion tombstones
 * the dependent rows, then the ledger, and deletes the ledger's import issues.
 */
package com.belretix.selfmediastats.data

import androidx.room.withTransaction
import com.belretix.selfmediastats.domain.CategoryRules
import com.belretix.selfmediastats.domain.TemplatePresentation
import kotlinx.coroutines.flow.Flow
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.UUID

class LedgerRepository(
    private val database: AppDatabase,
    private val ledgerDao: LedgerDao,
    private val dealDao: DealDao,
    private val receiptDao: ReceiptDao,
    private val categoryOptionDao: CategoryOptionDao,
    private val creatorAccountDao: CreatorAccountDao,
    private val importIssueDao: ImportIssueDao
) {
    fun observeLedgers(): Flow<List<Ledger>> = ledgerDao.observeActive()

    /**
     * Takes every ledger whose owner is null from the full local set, so ledgers that already have
     * an owner are never reassigned.
     */
    suspend fun claimGuestLedgersForAccount(ownerUserId: String) {
        require(ownerUserId.isNotBlank()) { "账号标识不能为空" }
        database.withTransaction {
            val ledgerIds = guestLedgerIdsToClaim(ledgerDao.internalGetAllForSync())
            if (ledgerIds.isEmpty()) return@withTransaction
            // Deals get the owner id, while categories, creator accounts and receipts are only
            // marked pending.
            dealDao.internalClaimUnownedForLedgers(ledgerIds, ownerUserId)
            categoryOptionDao.internalMarkPendingForLedgers(ledgerIds)
            creatorAccountDao.internalMarkPendingForLedgers(ledgerIds)
            receiptDao.internalMarkPendingForLedgers(ledgerIds)
            val claimed = ledgerDao.internalClaimUnownedForIds(ledgerIds, ownerUserId)
            // If fewer rows change than ids were collected (for example 2 of 3), the exception
            // rolls back every update above.
            check(claimed == ledgerIds.size) { "本地账本归属更新失败" }
        }
    }

    suspend fun saveLedger(ledger: Ledger) {
        database.withTransaction {
            // Read before the upsert, because afterwards the ledger would always exist and default
            // categories would never be seeded.
            val existing = ledgerDao.getActive(ledger.id)
            // Every save overrides the caller's updatedAt and syncStatus.
            ledgerDao.upsert(ledger.copy(updatedAt = Instant.now(), syncStatus = "pending"))
            if (existing != null) return@withTransaction

            // 新建账本且尚无分类时，按模板写入默认分类。
            if (categoryOptionDao.countRowsForLedger(ledger.id) == 0) {
                val presentation = TemplatePresentation.forTemplate(LedgerTemplate.fromStorage(ledger.template))
                // Given primary defaults "A","B" and secondary "C", this writes level 1 with
                // sortOrder 0 and 1, then level 2 with sortOrder 0.
                categoryOptionDao.upsertAll(
                    listOf(1 to presentation.primaryDefaults, 2 to presentation.secondaryDefaults).flatMap { (level, names) ->
                        names.mapIndexed { index, name ->
                            CategoryOption(
                                id = stableCategoryId(ledger.id, level, name),
                                ledgerId = ledger.id,
                                level = level,
                                name = name,
                                sortOrder = index
                            )
                        }
                    }
                )
            }
        }
    }

    suspend fun deleteLedgerPermanently(ledgerId: String, typedName: String) {
        database.withTransaction {
            val ledger = requireNotNull(ledgerDao.getActive(ledgerId)) { "账本不存在或不可编辑" }
            // The name must match exactly, or nothing is written.
            require(typedName == ledger.name) { "请输入完整账本名称" }
            // All tombstones share one timestamp.
            val deletedAt = Instant.now()
            dealDao.tombstoneLedger(ledgerId, deletedAt)
            receiptDao.tombstoneForLedger(ledgerId, deletedAt)
            categoryOptionDao.tombstoneForLedger(ledgerId, deletedAt)
            creatorAccountDao.tombstoneForLedger(ledgerId, deletedAt)
            // Import issues are removed outright, not tombstoned.
            importIssueDao.deleteForLedger(ledgerId)
            // The ledger is tombstoned last, and any row count other than one undoes the whole
            // deletion.
            check(ledgerDao.tombstone(ledgerId, deletedAt) == 1) { "账本删除状态写入失败" }
        }
    }

    /**
     * A name-based UUID, so the same ledger, level and normalized name always give the same id.
     */
    private fun stableCategoryId(ledgerId: String, level: Int, name: String): String =
        UUID.nameUUIDFromBytes("ledger-category:$ledgerId:$level:${CategoryRules.normalize(name)}".toByteArray(StandardCharsets.UTF_8)).toString()
}

fun guestLedgerIdsToClaim(ledgers: List<Ledger>): Set<String> =
    ledgers
        .filter { it.ownerUserId == null }
        .mapTo(mutableSetOf()) { it.id }
