/*
 * Pairs a new login UI state with an optional effect, which is null when there is none.
 */
package com.belretix.selfmediastats.ui

internal data class DefaultLoginTransition(
    val state: DefaultLoginUiState,
    val effect: DefaultLoginEffect? = null,
)
