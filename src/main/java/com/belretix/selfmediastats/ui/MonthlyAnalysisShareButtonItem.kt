/*
 * Draws a full-width Material 3 button in the theme's primary color that runs the onShare callback
 * given at construction each time it is tapped.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.fillMaxWidth
import com.belretix.selfmediastats.R

internal class MonthlyAnalysisShareButtonItem(
    private val onShare: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The callback is handed straight to onClick, so each tap triggers it with nothing in
        // between.
        Button(
            onClick = onShare,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
            ),
        ) {
            // The label is looked up from string resources, so it follows the device locale.
            Text(text = stringResource(R.string.monthly_share_image))
        }
    }
}
