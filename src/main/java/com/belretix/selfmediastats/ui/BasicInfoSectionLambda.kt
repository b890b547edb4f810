/*
 * Wraps a composable body so it can be invoked as a ColumnScope extension that simply runs that
 * stored content.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * 基础信息分区。
 *
 * @property basicInfoContent 基础信息正文。
 */
private class BasicInfoSectionLambda(private val basicInfoContent: @Composable () -> Unit) {
    @Composable
    operator fun ColumnScope.invoke() {
        basicInfoContent()
    }
}
