/*
 * Wraps the general delivery content in a lambda that calls it unchanged.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

internal fun projectEditorGeneralDeliveryWrapper(
    generalDeliveryContent: @Composable () -> Unit
): @Composable () -> Unit = {
    generalDeliveryContent()
}
