/*
 * Runs the caller's actions slot with the top bar's RowScope as receiver.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SmjDetailTopBarActions(
    actions: @Composable RowScope.() -> Unit,
) {
    actions(this)
}
