package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Selection is owned by the caller: the shown text changes only when the caller passes a new
 * selectedName after onSelected. selectedName need not appear in names.
 */
@Composable
fun AnnualAnalysisSelector(
    names: List<String>,
    selectedName: String,
    onSelected: (String) -> Unit,
    tag: String = "annual_analysis"
) {
    // remember, not rememberSaveable, so an open menu closes when the activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the selector, so the menu opens below the Surface's
    // bounds.
    Box(modifier = Modifier.fillMaxWidth()) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SmjAppSpacing.space48)
                .testTag("${tag}_selector")
                .clickable { expanded = true },
            shape = RoundedCornerShape(SmjAppRadii.control),
            color = SmjAppColors.backgroundSurface,
            border = BorderStroke(1.dp, SmjAppColors.borderDefault)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space12),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Long names are cut after two lines with no ellipsis. The content description
                // still carries the full name.
                Text(
                    text = selectedName,
                    modifier = Modifier.semantics { contentDescription = selectedName },
                    style = SmjAppTextStyles.label,
                    color = SmjAppColors.textPrimary,
                    fontWeight = OemFontWeights.medium,
                    overflow = TextOverflow.Clip,
                    maxLines = 2
                )
            }
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.fillMaxWidth(0.9f)
        ) {
            // Each option's test tag embeds its name, so duplicate names give duplicate tags. An
            // empty list opens an empty menu.
            names.forEach { name ->
                DropdownMenuItem(
                    modifier = Modifier
                        .testTag("${tag}_option_$name")
                        .semantics { contentDescription = name },
                    text = {
                        Text(
                            text = name,
                            style = SmjAppTextStyles.bodyStrong,
                            color = SmjAppColors.textPrimary
                        )
                    },
                    onClick = {
                        expanded = false
                        onSelected(name)
                    }
                )
            }
        }
    }
}
