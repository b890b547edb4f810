/*
 * Shows an empty-state feedback message for the given annual business dimension, with a title and
 * message chosen for the platform or brand case.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

@Composable
internal fun AnnualDimensionAnalysisCardContent(dimension: AnnualBusinessDimension) {
    // Neither when has an else branch, so a new dimension value will not compile until texts are
    // added here.
    val title = when (dimension) {
        AnnualBusinessDimension.Platform -> "暂无平台数据"
        AnnualBusinessDimension.Brand -> "暂无品牌数据"
    }
    val message = when (dimension) {
        AnnualBusinessDimension.Platform -> "当前统计范围内暂无可分析的平台"
        AnnualBusinessDimension.Brand -> "当前统计范围内暂无可分析的品牌"
    }

    SmjFeedbackState(
        title = title,
        message = message,
    )
}
