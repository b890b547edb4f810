/*
 * Marks a record that the cloud has acknowledged as synced in the local Room database. It writes
 * the record's version, the sync time and the last-modifying device onto the matching row. The
 * function only picks one DAO call per record, based on its entity type.
 */
package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.AppDatabase
import java.time.Instant

/**
 * Handles one envelope per call. syncedAt comes from the caller and is not read from the clock
 * here.
 */
internal suspend fun applyTypedRecordSynced(
    record: CloudRecordEnvelope,
    database: AppDatabase,
    ownerUserId: String,
    syncedAt: Instant,
) {
    // Each entity type goes to its own DAO, so a new CloudEntityType needs a branch here. The
    // DAOs take a non-null device id, so a record without one stores an empty id.
    when (record.entityType) {
        CloudEntityType.Ledger -> {
            // Ledger and Project calls also pass ownerUserId. The Category, Receipt and
            // CreatorAccount calls receive only the entity id, version, time and device id.
            database.ledgerDao().internalMarkSynced(
                record.entityId,
                ownerUserId,
                record.version,
                syncedAt,
                record.lastModifiedDeviceId.orEmpty(),
            )
        }
        CloudEntityType.Category -> {
            database.categoryOptionDao().internalMarkSynced(
                record.entityId,
                record.version,
                syncedAt,
                record.lastModifiedDeviceId.orEmpty(),
            )
        }
        CloudEntityType.Project -> {
            // Projects are marked through the deal DAO, not a separate project DAO.
            database.dealDao().internalMarkProjectSynced(
                record.entityId,
                ownerUserId,
                record.version,
                syncedAt,
                record.lastModifiedDeviceId.orEmpty(),
            )
        }
        CloudEntityType.Receipt -> {
            database.receiptDao().internalMarkSynced(
                record.entityId,
                record.version,
                syncedAt,
                record.lastModifiedDeviceId.orEmpty(),
            )
        }
        CloudEntityType.CreatorAccount -> {
            database.creatorAccountDao().internalMarkSynced(
                record.entityId,
                record.version,
                syncedAt,
                record.lastModifiedDeviceId.orEmpty(),
            )
        }
    }
}
