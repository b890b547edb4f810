/*
 * Fixed dp dimensions for layout: page padding, touch and bar heights, auth screen cards, sheets
 * and hero artwork, list rows, icons and statistics charts. Values that must agree are linked by
 * reference rather than repeated.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

object SmjAppSizes {
    val pageHorizontal = 20.dp
    val borderHairline = 1.dp
    val touchTarget = 48.dp
    val topBar = 56.dp
    val authModeSelector = 56.dp
    val authModeSelectorThumb = 48.dp
    val authCard = 528.dp
    val authAction = 52.dp
    val authContentWidth = 350.dp
    val authHeroMinWidth = 144.dp
    val authHeroMaxWidth = 184.dp
    val authHeroWidth = 206.dp
    val authHeroHeight = 201.dp
    val authHeroTopInset = 104.dp
    /**
     * The hero source is 500 by 333, larger than the 206 by 201 hero box. Its offsets on the next
     * lines are negative: 62 on x and 18 on y.
     */
    val authHeroSourceWidth = 500.dp
    val authHeroSourceHeight = 333.dp
    val authHeroSourceOffsetX = (-62).dp
    val authHeroSourceOffsetY = (-18).dp
    val authSheetTall = 618.dp
    val authSheetCompact = 488.dp
    val listRowSingle = 56.dp
    val projectTableRow = 64.dp
    /**
     * This reuses touchTarget, so field controls stay 48dp and follow any change to it.
     */
    val projectFieldControl = touchTarget
    val iconSmall = 16.dp
    val iconCompact = 20.dp
    val iconDefault = 24.dp
    val statisticsChartHeight = 184.dp
    val statisticsProfitPie = 144.dp
    val statisticsBusinessPie = 132.dp
    val statisticsMetricTileMinHeight = 88.dp
}
