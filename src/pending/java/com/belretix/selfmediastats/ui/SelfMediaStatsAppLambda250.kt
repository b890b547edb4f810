/*
 * Keeps fourteen values and, on each call with a Composer and an Int, hands them and those two to
 * actionsScreenContent, returning its result.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer

// Captured arguments of a composable content lambda, forwarded to its body.
class SelfMediaStatsAppLambda250(
    val state: SelfMediaUiState,
    val textPadding: PaddingValues,
    val setState: () -> Unit,
    val bodyText: () -> Unit,
    val onProgress: () -> Unit,
    val onState: () -> Unit,
    val onLayout: () -> Unit,
    val onTask: () -> Unit,
    val window: (String) -> Unit,
    val taskId: (Long) -> Unit,
    val presets: () -> Unit,
    val last100DaysPercentage: Int,
    val taskLabel: Int,
    val taskTitle: Int,
) : Function2<Composer?, Int, Any?> {
    /**
     * Seven () -> Unit callbacks and the three trailing Ints reach actionsScreenContent matched by
     * position only, so reordering fields silently changes which one the body receives.
     */
    override operator fun invoke(p1: Composer?, p2: Int): Any? =
        actionsScreenContent(state,textPadding,setState,bodyText,onProgress,onState,onLayout,onTask,window,taskId,presets,last100DaysPercentage,taskLabel,taskTitle,p1,p2)
}
