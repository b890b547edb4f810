/*
 * Tags each map of earned dates with the storage scope's key and passes it downstream.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.flow.FlowCollector
import java.time.LocalDate

internal class ScopedBadgeEarnedDatesCollector(
    private val downstream: FlowCollector<ScopedBadgeEarnedDates>,
    private val scope: CreativeBadgeStorageScope,
) : FlowCollector<Map<String, LocalDate>> {
    /**
     * Nothing is buffered or filtered, so each upstream map gives exactly one downstream emission.
     */
    override suspend fun emit(value: Map<String, LocalDate>) {
        downstream.emit(ScopedBadgeEarnedDates(scope.key, value))
    }
}
