package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.input.VisualTransformation
import kotlin.text.isBlank

/*
 * Labelled single-line text input with an optional error state, placeholder,
 * and trailing content.
 */
@Composable
fun AuthFlowField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    semanticLabel: String,
    placeholder: String,
    enabled: Boolean,
    keyboardOptions: KeyboardOptions,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailing: (@Composable () -> Unit)? = null
) {
    // Keyed on every value the lambda reads, so a changed value, label or error rebuilds it; a
    // missing key would leave the announced state stale.
    val semantics: SemanticsPropertyReceiver.() -> Unit = remember(value, semanticLabel, errorMessage) {
        {
            contentDescription = semanticLabel
            // Uses isBlank, so whitespace-only input is announced as unfilled even though the
            // placeholder (isEmpty) is already hidden.
            stateDescription = if (value.isBlank()) "未填写" else "已填写"
            // Any non-null message, even an empty one, marks the field as in error here and
            // switches the background below.
            if (errorMessage != null) error(errorMessage)
        }
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            label,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption.copy(fontWeight = OemFontWeights.medium)
        )
        // The caller's modifier comes first. Background follows clip so the fill is rounded, and
        // padding comes last so it insets the text inside the filled shape.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = AuthFlowLayoutSpec.fieldHeight)
                .semantics(properties = semantics)
                .clip(RoundedCornerShape(SmjAppRadii.authControl))
                .background(if (errorMessage == null) SmjAppColors.backgroundApp else SmjAppColors.stateDangerSoft)
                .padding(start = SmjAppSpacing.space16, end = SmjAppSpacing.space4),
            enabled = enabled,
            textStyle = SmjAppTextStyles.body.copy(color = SmjAppColors.textPrimary),
            keyboardOptions = keyboardOptions,
            singleLine = true,
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(SmjAppColors.actionPrimary),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = AuthFlowLayoutSpec.fieldHeight),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The placeholder sits in the same Box as the input, behind it, and
                        // disappears as soon as any character is typed.
                        if (value.isEmpty()) {
                            Text(
                                placeholder,
                                color = SmjAppColors.textTertiary,
                                style = SmjAppTextStyles.body
                            )
                        }
                        innerTextField()
                    }
                    // Kept outside the weighted Box, so trailing content keeps its own width and
                    // the text takes the rest.
                    trailing?.invoke()
                }
            }
        )
    }
}
