/*
 * Pure reducers move PlatformMessagesUiState through a load: a refresh begins, cached messages may
 * arrive, then success or failure ends it. Each returns a copy and never mutates its input.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.accountcloud.PlatformAnnouncementMessage

/**
 * A non-empty cache turns a first load into a background refresh. For example, isInitialLoading
 * true plus three cached messages gives isInitialLoading false and isRefreshing true.
 */
fun platformMessagesCacheLoaded(
    state: PlatformMessagesUiState,
    messages: List<PlatformAnnouncementMessage>,
): PlatformMessagesUiState = state.copy(
    messages = messages,
    isInitialLoading = state.isInitialLoading && messages.isEmpty(),
    isRefreshing = state.isRefreshing || (state.isInitialLoading && messages.isNotEmpty()),
    errorMessage = state.errorMessage,
)

fun beginPlatformMessagesRefresh(state: PlatformMessagesUiState): PlatformMessagesUiState = state.copy(
    messages = state.messages,
    isInitialLoading = state.messages.isEmpty(),
    isRefreshing = state.messages.isNotEmpty(),
    errorMessage = null,
)

fun platformMessagesRefreshSucceeded(
    state: PlatformMessagesUiState,
    messages: List<PlatformAnnouncementMessage>,
): PlatformMessagesUiState = state.copy(
    messages = messages,
    isInitialLoading = false,
    isRefreshing = false,
    errorMessage = null,
)

/**
 * Keeps the old messages, so a failed refresh still shows them beside the error.
 */
fun platformMessagesRefreshFailed(
    state: PlatformMessagesUiState,
    message: String,
): PlatformMessagesUiState = state.copy(
    messages = state.messages,
    isInitialLoading = false,
    isRefreshing = false,
    errorMessage = message,
)

fun resetPlatformMessagesForAccount(state: PlatformMessagesUiState): PlatformMessagesUiState =
    PlatformMessagesUiState()
