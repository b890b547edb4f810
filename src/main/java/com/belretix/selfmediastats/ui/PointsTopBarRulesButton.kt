/*
 * Builds the top bar's rules action as a full-width text button that sets the caller's showRules
 * flag to true. Its label comes from a single private lambda.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The click handler is remembered with no keys, and zero contentPadding removes TextButton's
 * default inner padding.
 */
internal fun PointsTopBarRulesButton(
    showRules: MutableState<Boolean>
): @Composable RowScope.() -> Unit = {
    TextButton(
        modifier = Modifier.fillMaxWidth(),
        onClick = remember { { showRules.value = true } },
        contentPadding = PaddingValues(0.dp),
        content = pointsRulesButtonContent,
    )
}

// The rules button's label in the points top bar.
private val pointsRulesButtonContent: @Composable RowScope.() -> Unit = {
    Text("规则", style = SmjAppTextStyles.label, color = SmjAppColors.textLink)
}
