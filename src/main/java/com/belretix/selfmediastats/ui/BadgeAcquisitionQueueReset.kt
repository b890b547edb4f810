/*
 * Empties the badge acquisition queue on every storage-scope emission, including null, whatever
 * the value.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.flow.FlowCollector

internal class BadgeAcquisitionQueueReset(
    private val model: SelfMediaStatsViewModel,
) : FlowCollector<CreativeBadgeStorageScope?> {
    override suspend fun emit(value: CreativeBadgeStorageScope?) {
        model.mutableBadgeAcquisitionQueue.value = emptyList()
    }
}
