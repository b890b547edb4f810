/*
 * Holds one empty ColumnScope content lambda, shared wherever empty column content is passed.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$ProjectDetailBodyScaffoldKt` {

internal val lambda1: @Composable ColumnScope.() -> Unit = {}
}
