/*
 * Copies the platform messages from a cloud snapshot into the messages UI state, but only when the
 * snapshot's user matches the active session's user.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.accountcloud.AccountCloudSnapshot

internal class CloudSnapshotMessageUpdater(
    private val viewModel: SelfMediaStatsViewModel
) : suspend (AccountCloudSnapshot) -> Unit {
    override suspend fun invoke(snapshot: AccountCloudSnapshot) {
        if (snapshot.userId == viewModel.activeAccountSession.value?.userId) {
            // The current state is passed in so the loader can build the new state from it.
            viewModel.mutablePlatformMessagesUiState.value = platformMessagesCacheLoaded(
                viewModel.mutablePlatformMessagesUiState.value,
                snapshot.messages
            )
        }
    }
}
