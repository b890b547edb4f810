package com.belretix.selfmediastats.ui

internal fun confirmedProjectFormUiPolicy(): ProjectFormUiPolicy = ProjectFormUiPolicy(
    backgroundColor = 0xFFF2F7FF,
    horizontalPaddingDp = 20,
    bottomActionHeightDp = 48,
    topBarUsesQuestionMarkClose = false,
    cancelLabel = "取消",
    saveLabel = "保存",
)

internal fun confirmedInformationFieldLabelPlacement(): InformationFieldLabelPlacement =
    InformationFieldLabelPlacement.Outside

internal fun defaultStatisticsMode(): StatisticsMode = StatisticsMode.CurrentMonth

internal fun statisticsHeaderTitle(
    mode: StatisticsMode,
    activeYear: String,
    currentMonthKey: String,
): String = when (mode) {
    // Each mode reads only its own argument; the other one is ignored.
    StatisticsMode.CurrentMonth -> statisticsMonthLabel(currentMonthKey)
    StatisticsMode.Annual -> statisticsYearLabel(activeYear)
    StatisticsMode.AllYears -> "历年总览"
}

/**
 * Blank or whitespace-only names also fall back to the default title.
 */
internal fun homeHeaderTitle(ledgerName: String): String =
    ledgerName.trim().ifEmpty { "当前账本" }

/**
 * A scale of zero or less, as when system animations are off, disables motion. Durations stay
 * positive and dialogs slide zero pixels.
 */
internal fun appMotionPolicy(animatorDurationScale: Float): AppMotionPolicy {
    val enabled = animatorDurationScale > 0f
    return if (enabled) {
        AppMotionPolicy(
            pushDurationMs = 220,
            popDurationMs = 140,
            tabDurationMs = 180,
            fadeDurationMs = 100,
            dialogDurationMs = 160,
            dialogOffscreenYOffsetPx = 40,
            animationsEnabled = true,
        )
    } else {
        AppMotionPolicy(
            pushDurationMs = 120,
            popDurationMs = 100,
            tabDurationMs = 120,
            fadeDurationMs = 100,
            dialogDurationMs = 120,
            dialogOffscreenYOffsetPx = 0,
            animationsEnabled = false,
        )
    }
}

/**
 * Returns the system scale unchanged, with no cap applied.
 */
internal fun effectiveAppFontScale(systemFontScale: Float): Float = systemFontScale
