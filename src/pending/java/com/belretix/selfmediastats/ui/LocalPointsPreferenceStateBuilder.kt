/*
 * Assembles a LocalPointsPreferenceState using named arguments. The redeemed set is stored as its
 * redeemed reward ids, and every other value passes through unchanged.
 */
package com.belretix.selfmediastats.ui

private class LocalPointsPreferenceStateBuilder {
    operator fun invoke(
        dashboardSnippet: String,
        goal: Int,
        inviteBonus: Int,
        redeemed: Set<String>,
    ): LocalPointsPreferenceState = LocalPointsPreferenceState(
        dashboardSnippet = dashboardSnippet,
        goal = goal,
        inviteBonus = inviteBonus,
        redeemedRewardIds = redeemed,
    )
}
