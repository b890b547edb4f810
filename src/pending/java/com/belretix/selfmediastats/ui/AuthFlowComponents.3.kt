package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation

// Compact single-line text field on a rounded background, with a placeholder,
// an error state and an optional trailing slot.
@Composable
fun AuthFlowCompactField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    semanticLabel: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Done),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: @Composable (() -> Unit)? = null
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .heightIn(min = AuthFlowLayoutSpec.fieldHeight)
            .semantics {
                contentDescription = semanticLabel
                // Whitespace-only input counts as blank here, so it is announced as "未填写" (not
                // filled), while the placeholder below stays hidden for it.
                stateDescription = if (value.isBlank()) "未填写" else "已填写"
                // The error semantic is set only for a non-null message, which also switches the
                // background to the danger tint.
                errorMessage?.let { error(it) }
            }
            .clip(RoundedCornerShape(SmjAppRadii.authControl))
            .background(if (errorMessage == null) SmjAppColors.backgroundApp else SmjAppColors.stateDangerSoft)
            .padding(start = SmjAppSpacing.space16, end = SmjAppSpacing.space4),
        enabled = enabled,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(SmjAppColors.actionPrimary),
        textStyle = SmjAppTextStyles.body.copy(
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.bold
        ),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = AuthFlowLayoutSpec.fieldHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text all width left after the trailing icon, so the icon
                // keeps its own size at the end.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // isEmpty rather than isBlank, so any typed character, even a space, hides the
                    // placeholder.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = SmjAppColors.textTertiary,
                            style = SmjAppTextStyles.body
                        )
                    }
                    // Drawn after the placeholder in the same Box, so the text and cursor sit on
                    // top of it; decorationBox must call this exactly once.
                    innerTextField()
                }
                trailingIcon?.invoke()
            }
        }
    )
}
