/*
 * Shows a feedback state whose title and message both depend on whether the platform or the brand
 * dimension has nothing to analyse.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Shown when the selected dimension has nothing to analyse.
internal class DimensionEmptyState(
  private val dimension: AnnualBusinessDimension,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    // Because neither when has an else branch, a new dimension value will not compile until it has
    // its own title and message.
    SmjFeedbackState( title = when (dimension){
      AnnualBusinessDimension.Platform -> "暂无平台数据"
      AnnualBusinessDimension.Brand -> "暂无品牌数据"
    },
        message = when (dimension){
      AnnualBusinessDimension.Platform -> "当前统计范围内暂无可分析的平台"
      AnnualBusinessDimension.Brand -> "当前统计范围内暂无可分析的品牌"
    } )
  }
}
