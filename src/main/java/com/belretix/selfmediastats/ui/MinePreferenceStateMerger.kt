/*
 * Copies a preference state, replacing only the badge earned dates and their scope key, both taken
 * from the same scoped source.
 */
package com.belretix.selfmediastats.ui

private class MinePreferenceStateMerger {
    operator fun invoke(
        state: MinePreferenceState,
        scopedDates: ScopedBadgeEarnedDates,
    ): MinePreferenceState = state.copy(
        badgeEarnedDates = scopedDates.dates,
        badgeEarnedDateScopeKey = scopedDates.scopeKey,
    )
}
