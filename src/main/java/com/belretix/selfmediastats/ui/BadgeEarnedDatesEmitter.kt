/*
 * Emits badge earned dates for a storage scope, tagging each preferences result with the scope
 * key.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

internal suspend fun FlowCollector<ScopedBadgeEarnedDates>.emitScopedBadgeEarnedDates(
    viewModel: SelfMediaStatsViewModel,
    scope: CreativeBadgeStorageScope?
) {
    // A null scope emits one empty value, so downstream collectors still receive an emission.
    val flow = if (scope == null) {
        flowOf(ScopedBadgeEarnedDates())
    } else {
        viewModel.preferences
            .badgeEarnedDates(
                scope.key,
                scope.includeLegacyEntries
            )
            .map { earnedDates -> ScopedBadgeEarnedDates(scope.key, earnedDates) }
    }
    emitAll(flow)
}
