/*
 * Draws a horizontally scrolling row of platform filter chips that share selectedPlatform as their
 * single selection. A leading chip stands for no filter and is selected while the value is null.
 * Each platformCounts entry adds a chip labelled with the platform and its count, selected when
 * the value equals that platform. Clicking a chip writes its value into selectedPlatform.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class AccountMatrixFilterRow(
    private val state: SelfMediaUiState,
    private val platformCounts: Map<String, Int>,
    private val selectedPlatform: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            verticalAlignment = Alignment.Top,
        ) {
            // The total comes from state.creatorAccounts.size, not from summing platformCounts, so
            // the two can differ.
            MatrixPlatformFilter(
                label = "全部 ${state.creatorAccounts.size}",
                selected = selectedPlatform.value == null,
                onClick = { selectedPlatform.value = null },
            )
            // Chips follow the map's iteration order; for example {A=2, B=1} gives chips "A 2"
            // then "B 1".
            platformCounts.forEach { (platform, count) ->
                MatrixPlatformFilter(
                    label = "$platform $count",
                    selected = selectedPlatform.value == platform,
                    onClick = { selectedPlatform.value = platform },
                )
            }
        }
    }
}
