/*
 * Renders a one-row section naming the current device and showing a masked form of its ID.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class DeviceSectionItem(
    private val deviceName: String,
    private val androidId: String
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // For an ID such as "abcd1234wxyz" the subtitle shows "abcd••••wxyz"; an ID shorter than
        // four characters appears whole on both sides of the dots.
        UnifiedMineSection(title = "当前设备") {
            // Only the first and last four characters of the device ID are shown
            UnifiedMineRow(
                icon = SmjAppIcons.settings,
                title = "$deviceName · 当前设备",
                subtitle = "设备 ID：${androidId.take(4)}••••${androidId.takeLast(4)}",
                value = "受保护",
                valueColor = Color(0xFF18A957),
                showDivider = false
            )
        }
    }
}
