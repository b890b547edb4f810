/*
 * Holds every argument of statisticsBusinessDirectoryScreenContent and replays them when called,
 * taking the Composer and an integer from the caller; the two stored changed values are passed
 * through as they were captured.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer

// 目录页重组时以原参数重新调用内容
internal class StatisticsBusinessDirectoryScreenLambda13(
    private val label: String,
    private val subtitle: String,
    private val dimension: AnnualBusinessDimension,
    private val items: List<AnnualBusinessBreakdownRow>,
    private val sort: StatisticsBusinessSort,
    private val padding: PaddingValues,
    private val onClick: () -> Unit,
    private val onSelect: (StatisticsBusinessSort) -> Unit,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Arguments follow the content function's order: the stored values first, then the Composer
     * and the integer received here.
     */
    override fun invoke(
        
        p1: Composer,
        p2: Int
    ) = statisticsBusinessDirectoryScreenContent(
        label,
        subtitle,
        dimension,
        items,
        sort,
        padding,
        onClick,
        onSelect,
        changed,
        changed1,
        p1,
        p2
    )
}
