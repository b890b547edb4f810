package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// List item letting the user pick which platform or brand to analyse.
internal class HistoricalDimensionSelector(
  private val `$names`: List<String>,
  private val `$resolvedSelectedName`: String,
  private val `$selectedName`: MutableState<String>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // The highlight follows the resolved name given at construction, while a pick only writes the
    // mutable state, so the highlight changes once the caller passes a new resolved name.
    Box(
      modifier =
          Modifier.`fillMaxWidth`().padding(bottom = SmjAppSpacing.space16),
      contentAlignment = Alignment.TopStart,
        content = { AnnualAnalysisSelector( items = `$names`,
            selectedItem = `$resolvedSelectedName`,
            onSelected = { `$selectedName`.value = it },
            sourceKey = "historical_analysis" ) } )
  }
}
