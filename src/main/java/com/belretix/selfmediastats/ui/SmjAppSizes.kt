package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

object SmjAppSizes {
    val PageHorizontal = 20.dp
    val BorderHairline = 1.dp
    val TouchTarget = 48.dp
    val TopBar = 56.dp
    val AuthModeSelector = 56.dp
    val AuthModeSelectorThumb = 48.dp
    val AuthCard = 528.dp
    val AuthAction = 52.dp
    val AuthContentWidth = 350.dp
    val AuthHeroMinWidth = 144.dp
    val AuthHeroMaxWidth = 184.dp
    val AuthHeroWidth = 206.dp
    val AuthHeroHeight = 201.dp
    val AuthHeroTopInset = 104.dp
    val AuthHeroSourceWidth = 500.dp
    val AuthHeroSourceHeight = 333.dp
    /**
     * Negative offsets shift the 500 by 333 source 62dp left and 18dp up within the hero frame.
     */
    val AuthHeroSourceOffsetX = (-62).dp
    val AuthHeroSourceOffsetY = (-18).dp
    val AuthSheetTall = 618.dp
    val AuthSheetCompact = 488.dp
    val ListRowSingle = 56.dp
    val ProjectTableRow = 64.dp
    /**
     * Follows TouchTarget, currently 48dp, so field controls change whenever it does.
     */
    val ProjectFieldControl = TouchTarget
    val IconSmall = 16.dp
    val IconCompact = 20.dp
    val IconDefault = 24.dp
    val StatisticsChartHeight = 184.dp
    val StatisticsProfitPie = 144.dp
    val StatisticsBusinessPie = 132.dp
    val StatisticsMetricTileMinHeight = 88.dp
}
