/*
 * Immutable snapshot of the platform announcement screen: loaded messages, two loading flags and
 * an optional error text.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.accountcloud.PlatformAnnouncementMessage

data class PlatformMessagesUiState(
    val messages: List<PlatformAnnouncementMessage> = emptyList(),
    val isInitialLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
)
