/*
 * Holds one composable label lambda in an object, so every user of this bold clear-cloud-deals
 * button label shares a single instance instead of building a new lambda on each composition.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$AccountGrowthScreensKt` {

/**
 * Label of the account center's clear-cloud-deals button.
 */
internal val clearCloudDealsLabel: @Composable RowScope.() -> Unit = {
    Text("清空云端商单", fontWeight = OemFontWeights.bold)
}
}
