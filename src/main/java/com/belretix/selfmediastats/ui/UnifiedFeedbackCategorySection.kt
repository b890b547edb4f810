/*
 * Renders a titled group of pill-shaped choices, one per entry in categories, laid out in a row
 * that wraps onto new lines. The highlighted entry is the one equal to category. A tap only
 * reports the tapped entry through onCategoryChanged, so the caller must pass the new value back
 * as category for the highlight to move. While isSubmitting is true, taps are ignored.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalLayoutApi::class)
@Composable
/** 渲染反馈类型分段按钮，提交中锁定选择。 */
fun LazyItemScope.UnifiedFeedbackCategorySection(
    categories: List<String>,
    category: String,
    isSubmitting: Boolean,
    onCategoryChanged: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "反馈类型",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = OemFontWeights.bold
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Selection is by string equality, so duplicate entries all highlight together, and a
            // category matching no entry leaves every chip unhighlighted.
            categories.forEach { item ->
                val selected = item == category
                Surface(
                    modifier = Modifier.clickable(
                        enabled = !isSubmitting,
                        onClick = { onCategoryChanged(item) }
                    ),
                    shape = CircleShape,
                    color = if (selected) unifiedAppPrimary else Color.White.copy(alpha = 0.86f),
                    border = BorderStroke(
                        width = 1.dp,
                        color = if (selected) unifiedAppPrimary else unifiedBorder
                    )
                ) {
                    // The label gets the same selected flag that picks the fill color.
                    UnifiedFeedbackCategoryLabel(
                        selected = selected,
                        label = item
                    )
                }
            }
        }
    }
}
