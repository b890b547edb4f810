/*
 * Marks a local deal synced with its cloud id and the envelope's owner and version; a null ackTime
 * throws.
 */
package com.belretix.selfmediastats.sync

import java.time.Instant

suspend fun CloudSyncRepository.markLegacyDealSynced(localId: Long, cloudId: String, envelope: CloudDealEnvelope, ackTime: Instant?) {
    dealRepository.markDealSynced(
        localId,
        cloudId,
        envelope.ownerUserId,
        envelope.syncVersion,
        ackTime!!,
        null,
    )
}
