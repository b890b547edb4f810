package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign

// Icon button that toggles whether the password field shows its text.
@Composable
internal fun AuthFlowPasswordVisibility(
    visible: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(SmjAppSizes.touchTarget),
        enabled = enabled
    ) {
        // The icon and description show what a tap will do, not the current state: while the text
        // is visible it offers the "hide" icon and label.
        Icon(
            imageVector = if (visible) SmjAppIcons.visibilityOff else SmjAppIcons.visibility,
            contentDescription = if (visible) "隐藏密码" else "显示密码",
            modifier = Modifier.size(SmjAppSizes.iconCompact),
            tint = SmjAppColors.iconSecondary
        )
    }
}

// Header row with a title, an optional back action and a step label.
@Composable
internal fun AuthFlowStepHeader(
    title: String,
    step: String,
    onBack: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the title all leftover width, so the back action and step label stay
        // pinned to the end.
        Text(
            modifier = Modifier.weight(1f),
            text = title,
            style = SmjAppTextStyles.sectionTitle,
            color = SmjAppColors.textPrimary
        )

        // With onBack null, no back control is drawn.
        if (onBack != null) {
            // Padding sits after clickable, so the side padding widens the tap area. The
            // Role.Button lets accessibility services announce this text-only control as a button.
            Box(
                modifier = Modifier
                    .heightIn(min = SmjAppSizes.touchTarget)
                    .clickable(role = Role.Button, onClick = onBack)
                    .padding(horizontal = SmjAppSpacing.space12),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "上一步",
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textLink,
                    textAlign = TextAlign.Center
                )
            }
        }

        Text(
            text = step,
            style = SmjAppTextStyles.caption,
            color = SmjAppColors.textSecondary
        )
    }
}
