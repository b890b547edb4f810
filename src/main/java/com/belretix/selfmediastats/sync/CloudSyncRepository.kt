/*
 * Keeps local deal and ledger data in step with the cloud service for the signed-in account,
 * publishing progress and results through a StateFlow of CloudSyncState. The membership plan
 * decides whether a sync only uploads or also merges remote data back. With a database, records of
 * several entity types are pushed, pulled, merged per entity and applied in a Room transaction;
 * without one, only deals travel as legacy envelopes. Each network result and each local write is
 * gated by a check that the session still holds the account the operation began with, and a
 * mismatch surfaces as a CancellationException. The public sync operations run their bodies
 * through cloudSyncSingleFlightCoordinator.run.
 */
package com.belretix.selfmediastats.sync

import androidx.room.withTransaction
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.data.backfillHistoricalCategoryIds
import com.belretix.selfmediastats.data.backfillHistoricalPublishLinks
import com.belretix.selfmediastats.membership.MembershipApi
import com.belretix.selfmediastats.membership.MembershipPlan
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Both collaborators are optional: a null api makes every operation fail with the not-configured
 * message, and a null database switches all sync paths to the legacy deal-only flow through
 * dealRepository.
 */
class CloudSyncRepository(
    internal val dealRepository: DealRepository,
    private val sessionStore: SessionStore,
    private val api: CloudSyncApi? = null,
    internal val database: AppDatabase? = null
) {
    /**
     * Single source of sync status; every operation replaces or copies this value, and
     * lastSyncedAt stored here is the cursor for the next pull.
     */
    private val _state = MutableStateFlow(CloudSyncState())
    /**
     * Read-only view of _state for observers.
     */
    val state: StateFlow<CloudSyncState> = _state

    suspend fun syncNow() {
        // 1) 读取当前套餐，根据套餐决定同步策略；无会员接口时按 Pro 处理。
        val plan = try {
            (api as? MembershipApi)?.entitlement()?.plan ?: MembershipPlan.Pro
        } catch (error: CancellationException) {
            // Rethrowing keeps coroutine cancellation, including the account-changed signal raised
            // by requireAccountSyncSession, from being reported as a plan failure.
            throw error
        } catch (error: Throwable) {
            // Like the sync itself, a failed plan request is reported through state.
            _state.value = _state.value.copy(
                status = CloudSyncStatus.Failed,
                message = error.toUserFacingMessage("云同步失败，请稍后重试")
            )
            return
        }
        // Free maps to BackupOnly and Pro to Bidirectional. When api is null or does not implement
        // MembershipApi the plan falls back to Pro, so syncMerge runs and, with no api, publishes
        // the not-configured failure.
        when (cloudSyncAccessFor(plan)) {
            CloudSyncAccess.BackupOnly -> backupOnly()
            CloudSyncAccess.Bidirectional -> syncMerge()
        }
    }

    suspend fun previewRemoteDeals(): CloudSyncPreview {
        // 1) 校验当前环境是否具备云同步能力。
        val cloudApi = api ?: error("云同步服务未配置")
        // 2) 读取登录账号，拉取云端交易预览，并确认账号在此期间未切换。
        val userId = sessionStore.readSession()?.userId ?: error("请先登录账号")
        val remote = cloudApi.previewRemoteDeals()
        // Checked after the suspend call because the user may switch accounts while the request is
        // in flight; a switch throws CancellationException and the preview is never returned.
        requireCurrentAccountSession(userId)
        return remote
    }

    /**
     * Missing api or session is reported through state rather than thrown, so callers such as
     * syncNow need no error handling.
     */
    suspend fun syncMerge() = cloudSyncSingleFlightCoordinator.run {
        // 1) 校验 API 和会话是否存在。
        val cloudApi = api
        if (cloudApi == null) {
            _state.value = CloudSyncState(CloudSyncStatus.Failed, message = "云同步服务未配置")
            return@run
        }
        val userId = sessionStore.readSession()?.userId
        if (userId == null) {
            _state.value = CloudSyncState(CloudSyncStatus.Failed, message = "请先登录账号")
            return@run
        }
        // 2) 有数据库时走按类型记录同步，否则回退旧版同步。
        val syncDatabase = database
        if (syncDatabase != null) {
            syncTyped(cloudApi, syncDatabase, userId, readRemoteData = true)
        } else {
            syncLegacy(cloudApi, userId, readRemoteData = true)
        }
    }

    /**
     * Same guards as syncMerge; readRemoteData = false skips the bootstrap and pull steps in both
     * sync paths.
     */
    suspend fun backupOnly() = cloudSyncSingleFlightCoordinator.run {
        // 1) 校验 API 和会话是否存在。
        val cloudApi = api
        if (cloudApi == null) {
            _state.value = CloudSyncState(CloudSyncStatus.Failed, message = "云同步服务未配置")
            return@run
        }
        val userId = sessionStore.readSession()?.userId
        if (userId == null) {
            _state.value = CloudSyncState(CloudSyncStatus.Failed, message = "请先登录账号")
            return@run
        }
        // 2) 只把本地数据上传到云端，不读取云端数据合并回本地。
        val syncDatabase = database
        if (syncDatabase != null) {
            syncTyped(cloudApi, syncDatabase, userId, readRemoteData = false)
        } else {
            syncLegacy(cloudApi, userId, readRemoteData = false)
        }
    }

    // Pushes pending local deals, optionally pulls remote changes, and records the resulting sync state.
    private suspend fun syncLegacy(api: CloudSyncApi, ownerUserId: String, readRemoteData: Boolean) {
        // Read before anything is published; this count stays as pendingCount even in the final
        // Synced state.
        val pendingDeals = dealRepository.getPendingSyncDeals()
        _state.value = state.value.copy(status = CloudSyncStatus.Pending, pendingCount = pendingDeals.size, message = null)
        try {
            val envelopes = pendingDeals.map { it.toCloudEnvelope(ownerUserId) }
            val synced = if (envelopes.isEmpty()) {
                emptyList()
            } else {
                // An empty outbox makes no network call.
                api.push(envelopes)
            }
            // Verified after the push and before any local write, so push results are never marked
            // against another account's data.
            requireCurrentAccountSession(ownerUserId)
            val syncedAt = Instant.now()
            synced.forEach { envelope ->
                val localId = envelope.localId ?: return@forEach
                val cloudId = envelope.cloudId ?: return@forEach
                applyForCurrentAccountSession(ownerUserId) {
                    markLegacyDealSynced(localId, cloudId, envelope, syncedAt)
                }
            }
            // Captured after the push and before the pull and stored as lastSyncedAt, so the next
            // pull cursor is the moment this pull began.
            val pullStartedAt = Instant.now()
            if (readRemoteData) {
                // Null when no previous sync time is recorded in state.
                val cursor = state.value.lastSyncedAt?.toString()
                val pulled = api.pull(cursor)
                requireCurrentAccountSession(ownerUserId)
                pulled.forEach { envelope ->
                    applyForCurrentAccountSession(ownerUserId) {
                        upsertLegacyDeal(envelope)
                    }
                }
                applyForCurrentAccountSession(ownerUserId) {
                    // Runs once after all pulled deals are upserted, under its own account check.
                    deduplicateLocalDeals()
                }
            }
            requireCurrentAccountSession(ownerUserId)
            _state.value = CloudSyncState(
                status = CloudSyncStatus.Synced,
                pendingCount = pendingDeals.size,
                conflictCount = 0,
                lastSyncedAt = pullStartedAt,
                message = null
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // If the account changed, this throws CancellationException out of the catch block, so
            // no failure is published for the previous account.
            requireCurrentAccountSession(ownerUserId)
            _state.value = state.value.copy(
                status = CloudSyncStatus.Failed,
                message = error.toUserFacingMessage("云同步失败，请稍后重试")
            )
        }
    }

    /**
     * Unlike syncMerge, a missing api or session throws IllegalStateException from error() to the
     * caller before any state is published.
     */
    suspend fun replaceLocalWithRemote() {
        cloudSyncSingleFlightCoordinator.run {
            val currentApi = api ?: error("云同步服务未配置")
            val userId = sessionStore.readSession()?.userId ?: error("请先登录账号")
            _state.value = state.value.copy(status = CloudSyncStatus.Pending, message = null)
            val pullStartedAt = Instant.now()
            try {
                if (database != null) {
                    // The bootstrap set plus a full pull with a null cursor are merged so each
                    // entity keeps only its highest version.
                    val bootstrapRecords = currentApi.bootstrapV2()
                    requireCurrentAccountSession(startingUserId = userId)
                    val pulledRecords = currentApi.pullV2(null)
                    requireCurrentAccountSession(startingUserId = userId)
                    val latestRecords = (bootstrapRecords + pulledRecords).highestVersionPerEntity()
                    // An empty remote set throws here, is caught below and reported as Failed; the
                    // local replacement step is never reached, so local data is untouched.
                    check(latestRecords.isNotEmpty()) { "云端没有账本数据" }
                    applyForCurrentAccountSession(startingUserId = userId) {
                        replaceLocalWithRemoteRecords(latestRecords, userId)
                    }
                } else {
                    // Legacy path: only deals, with remotely deleted ones dropped before replacing
                    // local deals.
                    val remoteDeals = currentApi.pull(since = null)
                        .map(CloudDealEnvelope::toDeal)
                        .filter { it.deletedAt == null }
                    requireCurrentAccountSession(startingUserId = userId)
                    check(remoteDeals.isNotEmpty()) { "云端没有商单数据" }
                    applyForCurrentAccountSession(startingUserId = userId) {
                        replaceLocalDeals(remoteDeals)
                    }
                }
                // Make sure the account did not change while the remote data was being applied.
                requireCurrentAccountSession(startingUserId = userId)
                // A fresh state, so earlier counts and messages are cleared.
                _state.value = CloudSyncState(
                    status = CloudSyncStatus.Synced,
                    lastSyncedAt = pullStartedAt
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                requireCurrentAccountSession(startingUserId = userId)
                _state.value = state.value.copy(
                    status = CloudSyncStatus.Failed,
                    message = error.toUserFacingMessage("云端数据拉取失败，请稍后重试")
                )
            }
        }
    }

    /**
     * Pushes the owner's pending typed records, optionally bootstraps and pulls remote data,
     * and publishes the resulting sync state.
     */
    private suspend fun syncTyped(
        api: CloudSyncApi,
        database: AppDatabase,
        ownerUserId: String,
        readRemoteData: Boolean
    ) {
        // Includes every account's ledgers and deleted ones; ownership is filtered by
        // uploadableLedgerIds.
        val allLedgers = database.ledgerDao().internalGetAllForSync()
        // Deleted owned ledgers stay in this set, so their tombstones can still be uploaded.
        val uploadableLedgerIds = uploadableLedgerIds(allLedgers, ownerUserId)
        var pending = pendingTypedRecords(database, ownerUserId, uploadableLedgerIds)
        // Counts only non-deleted owned ledgers; with three owned ledgers, one of them deleted,
        // the count is 2.
        var localActiveLedgerCount = 0
        for (ledger in allLedgers) {
            if (ledger.deletedAt == null && uploadableLedgerIds.contains(ledger.id)) {
                localActiveLedgerCount += 1
            }
        }
        try {
            val membershipApi = api as? MembershipApi
            val entitlement = membershipApi?.entitlement()
            requireCurrentAccountSession(ownerUserId)
            var selectedEditableLedgerId: String? = null
            // Example: ledgerLimit 1 and 3 active local ledgers fetch the server policy; at or
            // under the limit no policy request is made and all pending records go.
            if (entitlement != null && entitlement.ledgerLimit < localActiveLedgerCount) {
                val policy = api.getLedgerPolicy()
                requireCurrentAccountSession(ownerUserId)
                selectedEditableLedgerId = policy.selectedEditableLedgerId
            }
            // Over the ledger limit, only ledger records and records of the selected editable ledger are uploaded.
            if (entitlement != null && entitlement.ledgerLimit < localActiveLedgerCount) {
                // If the policy names no ledger, only ledger records and records whose ledgerId is
                // also null remain.
                pending = pending.filter { record ->
                    record.entityType == CloudEntityType.Ledger || record.ledgerId == selectedEditableLedgerId
                }
            }
            _state.value = _state.value.copy(
                status = CloudSyncStatus.Pending,
                pendingCount = pending.size,
                message = null
            )
            // The bootstrap download happens only when merging and no previous sync time is
            // recorded in state.
            val remote = if (readRemoteData && _state.value.lastSyncedAt == null) api.bootstrapV2() else emptyList()
            requireCurrentAccountSession(ownerUserId)
            // Bootstrap records let the planner skip re-sending parent ledgers the server already
            // holds as active.
            val pushRecords = planTypedPushRecords(pending, allLedgers, remote)
            val pushed: List<CloudRecordEnvelope> =
                if (pushRecords.isEmpty()) emptyList() else api.pushV2(pushRecords)
            requireCurrentAccountSession(ownerUserId)
            val syncedAt = Instant.now()
            // Each pushed record is marked in its own account-checked step, not inside one
            // transaction.
            for (record in pushed) {
                markTypedRecordSynced(database, record, ownerUserId, syncedAt)
            }
            val pullStartedAt = Instant.now()
            var conflictCount = 0
            if (readRemoteData) {
                val pulled = api.pullV2(_state.value.lastSyncedAt?.toString())
                requireCurrentAccountSession(ownerUserId)
                // Example: a bootstrap copy at version 3, the pushed echo at 4 and a pulled copy
                // at 5 leave only version 5 to apply.
                val mergedRemote = (remote + pushed + pulled).highestVersionPerEntity()
                conflictCount = applyRemoteRecords(database, mergedRemote, ownerUserId)
            }
            requireCurrentAccountSession(ownerUserId)
            // Conflict is published only when the summed conflict count from applying remote
            // records is positive.
            _state.value = CloudSyncState(
                status = if (conflictCount > 0) CloudSyncStatus.Conflict else CloudSyncStatus.Synced,
                pendingCount = pending.size,
                conflictCount = conflictCount,
                lastSyncedAt = pullStartedAt,
                message = null
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            requireCurrentAccountSession(ownerUserId)
            _state.value = _state.value.copy(
                status = CloudSyncStatus.Failed,
                message = error.toUserFacingMessage("云同步失败，请稍后重试")
            )
        }
    }

    // Collects the pending records of the uploadable ledgers; deals go only when they have
    // no owner or belong to ownerUserId.
    private suspend fun pendingTypedRecords(
        database: AppDatabase,
        ownerUserId: String,
        uploadableLedgerIds: Set<String>
    ): List<CloudRecordEnvelope> {
        // Maps local creator-account ids to their accountUuid, limited to uploadable ledgers; a
        // deal whose account is not in this map is sent with a null uuid.
        val creatorAccountUuids = database.creatorAccountDao()
            .internalGetAllForSync()
            .filter { it.ledgerId in uploadableLedgerIds }
            .associate { it.id to it.accountUuid }
        // Five entity kinds are gathered, each filtered to the uploadable ledgers, then put in
        // inLocalApplicationOrder.
        return buildList {
            addAll(database.ledgerDao().internalGetPendingForSync().filter { it.id in uploadableLedgerIds }.map(Ledger::toCloudRecord))
            addAll(database.categoryOptionDao().internalGetPendingForSync().filter { it.ledgerId in uploadableLedgerIds }.map(CategoryOption::toCloudRecord))
            addAll(
                database.dealDao().internalGetPendingSyncDeals()
                    .filter { it.ledgerId in uploadableLedgerIds && (it.ownerUserId == null || it.ownerUserId == ownerUserId) }
                    .map { deal ->
                        deal.toCloudRecord(deal.creatorAccountId?.let(creatorAccountUuids::get))
                    }
            )
            addAll(database.receiptDao().internalGetPendingForSync().filter { it.ledgerId in uploadableLedgerIds }.map(Receipt::toCloudRecord))
            addAll(database.creatorAccountDao().internalGetPendingForSync().filter { it.ledgerId in uploadableLedgerIds }.map(CreatorAccount::toCloudRecord))
        }.inLocalApplicationOrder()
    }

    private suspend fun markTypedRecordSynced(
        targetDatabase: AppDatabase,
        record: CloudRecordEnvelope,
        ownerUserId: String,
        syncedAt: Instant
    ) {
        // The account check happens before applyTypedRecordSynced touches the database.
        applyForCurrentAccountSession(
            ownerUserId,
            { applyTypedRecordSynced(record, targetDatabase, ownerUserId, syncedAt) }
        )
    }

    private suspend fun applyRemoteRecords(
        database: AppDatabase,
        records: List<CloudRecordEnvelope>,
        ownerUserId: String
    ): Int {
        // Room rolls the transaction back when the block throws, so an account change detected at
        // any check discards every remote write of this batch.
        return database.withTransaction {
            requireCurrentAccountSession(ownerUserId)
            val conflictCount = applyRemoteRecordsInsideTransaction(
                database = database,
                records = records,
                ownerUserId = ownerUserId
            )
            requireCurrentAccountSession(ownerUserId)
            conflictCount
        }
    }

    /**
     * Deletes the owner's local ledgers and their rows, then applies records, all in one
     * transaction so an account change or failure leaves the previous data intact.
     */
    suspend fun replaceLocalWithTypedRemote(
        database: AppDatabase,
        records: List<CloudRecordEnvelope>,
        ownerUserId: String
    ) {
        database.withTransaction {
            requireCurrentAccountSession(ownerUserId)
            // Only ledgers owned by this account are removed; other accounts' ledgers and rows
            // stay.
            val ledgersToDelete = uploadableLedgerIds(database.ledgerDao().internalGetAllForSync(), ownerUserId)
            if (ledgersToDelete.isNotEmpty()) {
                // Child tables are cleared before the ledgers themselves.
                database.receiptDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.dealDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.categoryOptionDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.creatorAccountDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.importIssueDao().internalDeleteForLedgers(ledgersToDelete)
                requireCurrentAccountSession(ownerUserId)
                database.ledgerDao().internalDeleteForIds(ledgersToDelete)
            }
            requireCurrentAccountSession(ownerUserId)
            // After the deletes no owned local row matches, so the records arrive as fresh rows.
            applyRemoteRecordsInsideTransaction(database, records, ownerUserId)
            requireCurrentAccountSession(ownerUserId)
        }
    }

    private suspend fun applyRemoteRecordsInsideTransaction(
        database: AppDatabase,
        records: List<CloudRecordEnvelope>,
        ownerUserId: String,
    ): Int {
        requireCurrentAccountSession(ownerUserId)
        // Records are applied in inLocalApplicationOrder and each result is added to the conflict
        // total.
        val conflictCount = records.inLocalApplicationOrder().sumOf { record ->
            requireCurrentAccountSession(ownerUserId)
            applyRemoteRecord(database, record, ownerUserId)
        }
        // Runs after every record is applied, so a creator account received in the same batch is
        // found regardless of record order.
        records
            .filter { it.entityType == CloudEntityType.Project && it.deletedAt == null }
            .forEach { project ->
                requireCurrentAccountSession(ownerUserId)
                val creatorAccountId = project.creatorAccountUuid()
                    ?.let { database.creatorAccountDao().internalGetByUuidForSync(it)?.id }
                requireCurrentAccountSession(ownerUserId)
                // A null creatorAccountId, from a missing uuid or an unknown account, is passed on
                // as is.
                project.ledgerId?.let { database.dealDao().internalBindCreatorAccount(it, project.entityId, creatorAccountId) }
            }
        val now = Instant.now()
        requireCurrentAccountSession(ownerUserId)
        // Recomputed after applying, so ledgers received in this batch and now owned by this
        // account are included in the backfills.
        val uploadableLedgerIds = uploadableLedgerIds(database.ledgerDao().internalGetAllForSync(), ownerUserId)
        requireCurrentAccountSession(ownerUserId)
        backfillHistoricalCategoryIds(database, now, uploadableLedgerIds)
        requireCurrentAccountSession(ownerUserId)
        backfillHistoricalPublishLinks(database, now, uploadableLedgerIds)
        requireCurrentAccountSession(ownerUserId)
        return conflictCount
    }

    // Applies one remote cloud record to the local database, checking the sync version and then
    // inserting, updating or tombstoning the matching local row. The account session is re-checked
    // before every write.
    private suspend fun applyRemoteRecord(
        database: AppDatabase,
        record: CloudRecordEnvelope,
        ownerUserId: String,
    ): Int {
        requireCurrentAccountSession(ownerUserId)
        // Live records other than ledgers are only applied when their ledger is still active locally.
        if (record.entityType != CloudEntityType.Ledger && record.deletedAt == null) {
            // A null ledger id also skips the record, as does a ledger that getActive does not
            // return.
            val ledger = record.ledgerId?.let { ledgerId -> database.ledgerDao().getActive(ledgerId) }
            if (ledger == null) {
                return 0
            }
        }
        when (record.entityType) {
            CloudEntityType.Ledger -> {
                val dao = database.ledgerDao()
                val existing = dao.internalGetByIdForSync(record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                requireCurrentAccountSession(ownerUserId)
                // The owner is replaced with the current account, which makes the ledger count as
                // uploadable for this account afterwards.
                dao.upsert(record.toLedger().copy(ownerUserId = ownerUserId))
                // A live ledger stops here; only a deleted one goes on to tombstone its rows.
                val deletedAt = record.deletedAt ?: return 0
                // A deleted ledger tombstones everything that belongs to it.
                requireCurrentAccountSession(ownerUserId)
                database.categoryOptionDao().internalTombstoneForRemoteLedger(record.entityId, deletedAt)
                requireCurrentAccountSession(ownerUserId)
                database.dealDao().internalTombstoneForRemoteLedger(record.entityId, deletedAt)
                requireCurrentAccountSession(ownerUserId)
                database.receiptDao().internalTombstoneForRemoteLedger(record.entityId, deletedAt)
                requireCurrentAccountSession(ownerUserId)
                database.creatorAccountDao().internalTombstoneForRemoteLedger(record.entityId, deletedAt)
            }
            CloudEntityType.Category -> {
                val dao = database.categoryOptionDao()
                val existing = dao.internalGetByIdForSync(record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                requireCurrentAccountSession(ownerUserId)
                dao.upsert(record.toCategoryOption())
            }
            CloudEntityType.Project -> {
                val dao = database.dealDao()
                // Live projects without a ledger id were already skipped above; a deleted one
                // without it throws here and aborts the enclosing transaction.
                val ledgerId = requireNotNull(record.ledgerId)
                val existing = dao.internalGetProjectByUuidForSync(ledgerId, record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                // Projects are matched by ledger and uuid; reusing the local id makes update hit
                // the existing row, while a new one gets 0L.
                val deal = record.toProject(ownerUserId).copy(id = existing?.id ?: 0L)
                requireCurrentAccountSession(ownerUserId)
                if (existing == null) {
                    dao.insert(deal)
                } else {
                    dao.update(deal)
                }
            }
            CloudEntityType.Receipt -> {
                val dao = database.receiptDao()
                val existing = dao.internalGetByIdForSync(record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                requireCurrentAccountSession(ownerUserId)
                dao.upsert(record.toReceipt())
            }
            CloudEntityType.CreatorAccount -> {
                val dao = database.creatorAccountDao()
                val existing = dao.internalGetByUuidForSync(record.entityId)
                if (!shouldApplyAuthoritativeRemote(existing?.syncVersion, record.version)) {
                    return 0
                }
                // Creator accounts are matched by uuid and keep their local id the same way.
                val account = record.toCreatorAccount().copy(id = existing?.id ?: 0L)
                requireCurrentAccountSession(ownerUserId)
                if (existing == null) {
                    dao.insertCreatorAccount(account)
                } else {
                    dao.updateCreatorAccount(account)
                }
            }
        }
        // Every path of this method returns 0.
        return 0
    }

    // Empties the deals stored in the cloud for the signed-in account; local data stays.
    suspend fun clearRemoteDealsAndKeepLocal() {
        cloudSyncSingleFlightCoordinator.run {
            val cloudApi = api ?: error("云同步服务未配置")
            val startingUserId = sessionStore.readSession()?.userId ?: error("请先登录账号")
            _state.value = state.value.copy(status = CloudSyncStatus.Pending, message = null)
            try {
                // The remote clear is requested first; the local step below runs only if the
                // account is unchanged.
                cloudApi.clearRemoteDeals()
                // This calls the single-argument clearRemoteDealsAndKeepLocal with the starting
                // account id, not this member.
                applyForCurrentAccountSession(startingUserId) { clearRemoteDealsAndKeepLocal(startingUserId) }
                requireCurrentAccountSession(startingUserId)
                // The sync time is the moment of success, not a pull start.
                _state.value = CloudSyncState(status = CloudSyncStatus.Synced, lastSyncedAt = Instant.now(), message = "云端商单数据已清空，本机数据已保留")
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                requireCurrentAccountSession(startingUserId)
                _state.value = state.value.copy(status = CloudSyncStatus.Failed, message = error.toUserFacingMessage("清空云端失败，请稍后重试"))
            }
        }
    }

    // Runs the step only while the session still belongs to the account the operation started with.
    private suspend fun <T> applyForCurrentAccountSession(startingUserId: String, apply: suspend () -> T): T {
        // The current user is read from sessionStore on every call, so each check sees the latest
        // session.
        return applyAccountSyncResult(startingUserId, { sessionStore.readSession()?.userId }, apply)
    }

    /**
     * Throws CancellationException when the session no longer matches; otherwise does nothing.
     */
    private suspend fun requireCurrentAccountSession(startingUserId: String) {
        applyForCurrentAccountSession(startingUserId) { }
    }
}

/**
 * A sync started under one account must not apply data after another account becomes active.
 */
internal fun requireAccountSyncSession(startingUserId: String, currentUserId: String?) {
    // A signed-out session (null id) also fails the check.
    if (currentUserId != startingUserId) {
        // Thrown as CancellationException so the catch blocks in this class rethrow it instead of
        // reporting a sync failure.
        throw CancellationException("Account changed while cloud sync was running")
    }
}

/**
 * The account is checked once, before apply; nothing is re-checked after apply runs.
 */
internal suspend fun <T> applyAccountSyncResult(
    startingUserId: String,
    currentUserId: suspend () -> String?,
    apply: suspend () -> T
): T {
    // The user id is fetched by a suspend call, so the check reflects the session at this moment.
    requireAccountSyncSession(startingUserId, currentUserId())
    return apply()
}

internal suspend fun <T> applyAccountSyncOperationResult(
    startingUserId: String,
    currentUserId: suspend () -> String?,
    startingGeneration: Long,
    currentGeneration: () -> Long,
    apply: suspend () -> T
): T {
    // A different generation means a newer operation has started; example: starting 4 and current
    // 5 throws "Account sync was superseded".
    fun requireCurrentGeneration() {
        if (startingGeneration != currentGeneration()) {
            throw CancellationException("Account sync was superseded")
        }
    }

    requireCurrentGeneration()
    val userId = currentUserId()
    // Checked again because reading the user id suspends, and the generation may change meanwhile.
    requireCurrentGeneration()
    requireAccountSyncSession(startingUserId, userId)
    return apply()
}

/**
 * Exhaustive over MembershipPlan, so a new plan needs its own branch here.
 */
fun cloudSyncAccessFor(plan: MembershipPlan): CloudSyncAccess = when (plan) {
    MembershipPlan.Free -> CloudSyncAccess.BackupOnly
    MembershipPlan.Pro -> CloudSyncAccess.Bidirectional
}

/**
 * Drops pending child records whose ledger is not active locally, adds the local parent ledgers
 * that pending children need but that neither the bootstrap records nor the outbox provide,
 * and returns the result in local application order.
 */
fun planTypedPushRecords(
    pendingRecords: List<CloudRecordEnvelope>,
    localLedgers: List<Ledger>,
    bootstrapRecords: List<CloudRecordEnvelope>
): List<CloudRecordEnvelope> {
    // Only non-deleted local ledgers count as active parents.
    val activeLedgerIds = localLedgers.asSequence()
        .filter { it.deletedAt == null }
        .map { it.id }
        .toSet()
    // Ledger records always stay; child records in a deleted or unknown ledger are dropped.
    val retained = pendingRecords.filter {
        it.entityType == CloudEntityType.Ledger || it.ledgerId in activeLedgerIds
    }
    // Parents the server already holds as active need not be resent.
    val bootstrapActiveParentLedgerIds = bootstrapRecords.asSequence()
        .filter { it.entityType == CloudEntityType.Ledger && it.deletedAt == null }
        .map { it.entityId }
        .toSet()
    val pendingLedgerIds = retained.asSequence()
        .filter { it.entityType == CloudEntityType.Ledger }
        .map { it.entityId }
        .toSet()
    // Only live children pull in a parent; example: a pending deal in ledger L1, with L1 absent
    // from bootstrap and from the pending ledgers, leaves L1 in this set.
    val pendingChildLedgerIds = retained.asSequence()
        .filter { it.entityType != CloudEntityType.Ledger && it.deletedAt == null }
        .mapNotNull(CloudRecordEnvelope::ledgerId)
        .toSet()
        .minus(bootstrapActiveParentLedgerIds)
        .minus(pendingLedgerIds)
    // The local copy of each such ledger is sent, provided it is still active locally.
    val recoveredParents = localLedgers.asSequence()
        .filter { it.id in pendingChildLedgerIds && it.deletedAt == null }
        .map { it.toCloudRecord() }
        .toList()
    // distinctBy keeps the first record per entity type and id, so a pending record wins over a
    // recovered parent.
    return (retained + recoveredParents)
        .distinctBy { it.entityType to it.entityId }
        .inLocalApplicationOrder()
}

/**
 * Groups by type and id and keeps the highest version, breaking ties by later updatedAt; example:
 * versions 3 and 5 give 5, and two at 5 give the later one.
 */
private fun List<CloudRecordEnvelope>.highestVersionPerEntity(): List<CloudRecordEnvelope> =
    groupBy { it.entityType to it.entityId }.values.map { records ->
        records.maxWith(compareBy<CloudRecordEnvelope> { it.version }.thenBy { it.updatedAt })
    }

/** Ids of the ledgers owned by the active account. */
fun uploadableLedgerIds(ledgers: List<Ledger>, activeUserId: String): Set<String> =
    ledgers.filter { it.ownerUserId == activeUserId }.mapTo(mutableSetOf()) { it.id }

/**
 * Marks the owner's active ledgers and all of their rows as pending upload.
 */
internal suspend fun markAccountRecordsPending(database: AppDatabase, ownerUserId: String) {
    // Only owned ledgers that are not deleted are marked.
    val ledgerIds = database.ledgerDao().internalGetAllForSync()
        .filter { it.ownerUserId == ownerUserId && it.deletedAt == null }
        .mapTo(mutableSetOf()) { it.id }
    // With no such ledger nothing is marked, including deals.
    if (ledgerIds.isEmpty()) return

    database.categoryOptionDao().internalMarkPendingForLedgers(ledgerIds)
    database.creatorAccountDao().internalMarkPendingForLedgers(ledgerIds)
    // Deals are marked pending where they are, as the legacy path does: internalMarkPendingForLedgers
    // would move them to the empty ledger id, out of their ledger and out of every upload.
    database.dealDao().internalMarkAllDealsPendingSync(Instant.now())
    database.receiptDao().internalMarkPendingForLedgers(ledgerIds)
    // Ledgers are marked after their rows.
    database.ledgerDao().internalMarkPendingForIds(ledgerIds)
}

/**
 * Remote results are authoritative and are always applied, whatever the versions are.
 */
fun shouldApplyAuthoritativeRemote(localVersion: Int?, remoteVersion: Int): Boolean = true
