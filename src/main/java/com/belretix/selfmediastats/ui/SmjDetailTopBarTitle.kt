/*
 * Draws the detail top bar title as centered text in the shared detail title style and primary
 * text color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun RowScope.SmjDetailTopBarTitle(
    title: String,
) {
    // With softWrap off and maxLines 1, a long title stays on one line and ends in an ellipsis.
    Text(
        text = title,
        style = SmjAppTextStyles.detailTitle,
        color = unifiedTextPrimary,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
    )
}
