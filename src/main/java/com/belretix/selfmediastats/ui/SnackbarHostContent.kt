/*
 * Provides snackbar host content as a composable lambda object, rendering a SnackbarHost bound to
 * the single SnackbarHostState it was built with.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class SnackbarHostContent(
    private val snackbarHostState: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SnackbarHost(snackbarHostState)
    }
}
