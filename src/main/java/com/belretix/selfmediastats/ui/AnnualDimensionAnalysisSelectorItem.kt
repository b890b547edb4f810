package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun annualDimensionSelectorContent(
    names: List<String>,
    selectedName: String,
    onSelect: (String) -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = SmjAppSpacing.space16),
        contentAlignment = Alignment.TopStart,
    ) {
        // A tap only reports the name; the shown choice changes once the caller passes a new
        // selectedName.
        AnnualAnalysisSelector(
            names = names,
            selectedName = selectedName,
            onSelected = onSelect,
        )
    }
}
