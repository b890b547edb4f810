/*
 * Runs the wrapped timeline content when invoked on a ColumnScope, adding no layout of its own.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

private class TimelineSectionLambda(private val timelineContent: @Composable () -> Unit) {
    @Composable
    operator fun ColumnScope.invoke() {
        timelineContent()
    }
}
