package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import kotlin.text.getOrNull

// Verification code field with hidden text input and cursor.
// It lays out one box per digit, with accessibility properties and an error state.
@Composable
internal fun AuthFlowCodeField(
    code: String,
    onCodeChanged: (String) -> Unit,
    enabled: Boolean,
    semanticLabel: String,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
) {
    // The real input is this text field, with transparent text and cursor, so only the digit boxes
    // below are visible while typing and focus still work.
    BasicTextField(
        value = code,
        onValueChange = onCodeChanged,
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.NumberPassword,
            imeAction = ImeAction.Done,
        ),
        textStyle = TextStyle(color = Color.Transparent),
        cursorBrush = SolidColor(Color.Transparent),
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.topBar)
            .semantics(mergeDescendants = false) {
                contentDescription = semanticLabel
                // This tells screen readers how many digits are typed out of the six shown.
                stateDescription = "已输入 ${code.length} 位，共 6 位"
                // A null message leaves the field without an error state.
                if (errorMessage != null) {
                    error(errorMessage)
                }
            },
        decorationBox = {
            Box {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The box count is fixed at 6, matching the total in stateDescription.
                    // Characters past the sixth are never drawn. The box at index code.length gets
                    // the primary border: "12" highlights the third box, and a full code
                    // highlights none.
                    repeat(6) { index ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxSize()
                                .clip(RoundedCornerShape(SmjAppRadii.control))
                                .background(SmjAppColors.backgroundSubtle)
                                .border(
                                    width = SmjAppSizes.borderHairline,
                                    color = if (index == code.length) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle,
                                    shape = RoundedCornerShape(SmjAppRadii.control),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Boxes past the typed length show empty text instead of failing on a
                            // missing index.
                            Text(
                                text = code.getOrNull(index)?.toString().orEmpty(),
                                color = SmjAppColors.textPrimary,
                                style = SmjAppTextStyles.sectionTitle,
                            )
                        }
                    }
                }
                // The inner field must be placed for input to work. It sits in the same Box, drawn
                // over the row.
                it()
            }
        },
    )
}
