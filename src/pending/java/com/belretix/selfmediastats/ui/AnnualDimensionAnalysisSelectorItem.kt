package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private fun LazyListScope.annualDimensionAnalysisSelectorItem(
    names: List<String>,
    resolvedSelectedName: String,
    selectedName: MutableState<String>,
) {
    item {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = SmjAppSpacing.space16),
            contentAlignment = Alignment.TopStart,
        ) {
            // The selector shows resolvedSelectedName, not selectedName.value. A tap only writes
            // selectedName, and the shown choice changes once the caller recomputes the resolved
            // name.
            AnnualAnalysisSelector(
                names = names,
                selectedName = resolvedSelectedName,
                onSelect = { name -> selectedName.value = name },
            )
        }
    }
}
