package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

/**
 * Single-line action button at touch-target height. Disabling stops clicks and, only for primary
 * buttons, swaps the fill and text colors.
 */
@Composable
private fun OpportunityActionButton(
    label: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // The same shape clips the click ripple and draws the fill and border, so both keep the
    // rounded corners.
    val shape = RoundedCornerShape(SmjAppRadii.control)
    Surface(
        modifier = modifier
            .height(SmjAppSizes.touchTarget)
            .clip(shape)
            .clickable(enabled = enabled, onClick = onClick)
            .semantics {
                // Accessibility services treat the Surface as a button and announce the label.
                role = Role.Button
                contentDescription = label
            },
        shape = shape,
        // A disabled primary button uses the neutral fill; secondary buttons use the surface fill.
        color = when {
            primary && enabled -> SmjAppColors.actionPrimary
            primary -> SmjAppColors.stateNeutralSoft
            else -> SmjAppColors.backgroundSurface
        },
        shadowElevation = SmjAppElevations.contentSurface,
        border = if (!primary) BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderDefault) else null,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = label,
                color = when {
                    // These branches mirror the fill colors chosen above; change them together so
                    // the text keeps contrast against its fill.
                    primary && enabled -> SmjAppColors.textOnPrimary
                    primary -> SmjAppColors.textTertiary
                    else -> SmjAppColors.textLink
                },
                maxLines = 1,
                style = SmjAppTextStyles.label,
            )
        }
    }
}
