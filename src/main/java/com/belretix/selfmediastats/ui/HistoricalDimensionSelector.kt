package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// List item letting the user pick which platform or brand to analyse.
@Composable
internal fun historicalSelector(
    names: List<String>,
    selectedName: String,
    onSelectedNameChange: (String) -> Unit,
) {
    // The highlight follows the selectedName passed in, while a pick is only reported, so the
    // highlight changes once the caller passes a new selected name.
    Box(
        modifier =
            Modifier.fillMaxWidth().padding(bottom = SmjAppSpacing.space16),
        contentAlignment = Alignment.TopStart,
        content = { AnnualAnalysisSelector( names = names,
            selectedName = selectedName,
            onSelected = onSelectedNameChange,
            tag = "historical_analysis" ) } )
}
