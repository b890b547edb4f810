/*
 * Runs the optional navigation slot in the row; a null slot emits nothing.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SmjDetailTopBarNavigation(
    navigation: (@Composable RowScope.() -> Unit)?,
) {
    navigation?.invoke(this)
}
