/*
 * Renders the cloud sync hero as a lazy-list item from inputs captured at construction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.UserSession

internal class AccountCenterHeroItem(
    private val session: UserSession?,
    private val cloudConfigured: Boolean,
    private val accountMessage: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading accountMessage.value here, not at construction, means writes to that state
        // recompose the hero with the new text.
        UnifiedCloudSyncHero(
            session = session,
            cloudConfigured = cloudConfigured,
            accountMessage.value
        )
    }
}
