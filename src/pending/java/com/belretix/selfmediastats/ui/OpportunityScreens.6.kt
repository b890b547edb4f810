package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * The field keeps no state of its own. It shows whatever query the caller passes, so onQueryChange
 * must feed the new text back or typing will not appear.
 */
@Composable
private fun OpportunitySearchField(
    query: String,
    placeholder: String,
    testTag: String,
    onQueryChange: (String) -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(SmjAppSizes.touchTarget),
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = SmjAppColors.backgroundSurface,
        border = BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderSubtle),
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = SmjAppSpacing.space16),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            // The icon is decorative. The text field carries the description.
            Icon(
                imageVector = SmjAppIcons.search,
                contentDescription = null,
                modifier = Modifier.size(SmjAppSizes.iconDefault),
                tint = SmjAppColors.iconSecondary,
            )
            // The content description repeats the placeholder, so accessibility services and tests
            // can still find the field after typing hides the visible placeholder.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .testTag(testTag)
                    .semantics(mergeDescendants = false) { contentDescription = placeholder },
                textStyle = SmjAppTextStyles.body.copy(color = SmjAppColors.textPrimary),
                singleLine = true,
                cursorBrush = SolidColor(SmjAppColors.actionPrimary),
                decorationBox = { innerTextField ->
                    // Show the placeholder text while the query is empty
                    if (query.isEmpty()) {
                        // The placeholder is drawn before innerTextField so the cursor sits on top
                        // of it. It shares the body style so both line up.
                        Text(
                            text = placeholder,
                            style = SmjAppTextStyles.body,
                            color = SmjAppColors.textSecondary,
                        )
                    }
                    innerTextField()
                },
            )
        }
    }
}
