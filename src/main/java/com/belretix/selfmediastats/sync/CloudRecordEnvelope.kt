/*
 * Carries one synced record of any entity type with its serialized payload, version, update time
 * and optional deletion time.
 */
package com.belretix.selfmediastats.sync

import java.time.Instant

data class CloudRecordEnvelope(
    val entityType: CloudEntityType,
    val entityId: String,
    val ledgerId: String?,
    val payload: String,
    val version: Int,
    val updatedAt: Instant,
    val deletedAt: Instant? = null,
    val lastModifiedDeviceId: String? = null
)
