/*
 * Stores the MergeConfirmed sync data choice for the given user in preferences; this action starts
 * no sync itself.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.SyncDataChoice

internal class RunMergeSyncAction(
    private val viewModel: SelfMediaStatsViewModel,
    private val userId: String
) {
    suspend operator fun invoke() {
        viewModel.preferences.setSyncDataChoice(userId, SyncDataChoice.MergeConfirmed)
    }
}
