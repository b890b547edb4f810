/*
 * Two small composables for the auth flow: a right-aligned caption that shows a step label, and a
 * pill-shaped chip whose look changes with whether its rule is met. Both take their colors,
 * spacing and text styles from the shared app tokens.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign

@Composable
internal fun AuthFlowStepIndicator(
    step: String,
    modifier: Modifier = Modifier,
) {
    // The minimum height of space24 holds even when step is empty, so the row keeps its height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSpacing.space24),
        contentAlignment = Alignment.CenterEnd,
    ) {
        Text(
            text = step,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption,
        )
    }
}

@Composable
internal fun AuthFlowPasswordRuleChip(
    text: String,
    isMet: Boolean,
    modifier: Modifier = Modifier,
) {
    // One isMet flag drives the background, text color and prefix together.
    Box(
        modifier = modifier
            .heightIn(min = AuthFlowLayoutSpec.RuleChipHeight)
            .clip(RoundedCornerShape(SmjAppRadii.full))
            .background(if (isMet) SmjAppColors.stateSuccessSoft else SmjAppColors.stateNeutralSoft),
        contentAlignment = Alignment.Center,
    ) {
        // With isMet true, "8+ chars" shows as "✓ 8+ chars" in the success color on the soft
        // success fill. maxLines = 1 keeps long rules on a single line.
        Text(
            text = if (isMet) "✓ $text" else text,
            color = if (isMet) SmjAppColors.stateSuccess else SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption.copy(fontWeight = OemFontWeights.medium),
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}
