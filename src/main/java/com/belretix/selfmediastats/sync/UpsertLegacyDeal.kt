/*
 * Converts the envelope to a Deal, then upserts it through the deal repository.
 */
package com.belretix.selfmediastats.sync

suspend fun CloudSyncRepository.upsertLegacyDeal(envelope: CloudDealEnvelope) {
    dealRepository.upsertRemoteDeal(envelope.toDeal())
}
