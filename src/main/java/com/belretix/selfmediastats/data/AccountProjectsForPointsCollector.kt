/*
 * Casts each emitted value to a deal list, drops every deal with a deletedAt set, and passes the
 * remaining list to the wrapped collector.
 */
package com.belretix.selfmediastats.data

import kotlinx.coroutines.flow.FlowCollector

class AccountProjectsForPointsCollector<T>(
    private val collector: FlowCollector<List<Deal>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val deals = value as List<Deal>
        collector.emit(deals.filter { it.deletedAt == null })
    }
}
