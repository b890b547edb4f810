/*
 * Supplies fixed UI policy values: project form styling, field label placement, the default
 * statistics mode, header titles, motion timings and font scale. Each function returns either
 * constants or values derived only from its arguments.
 */
package com.belretix.selfmediastats.ui

internal fun confirmedProjectFormUiPolicy(): ProjectFormUiPolicy = ProjectFormUiPolicy(
    pageBackgroundArgb = 0xFFF2F7FF,
    sectionCornerDp = 20,
    rowMinHeightDp = 48,
    showLeadingDecoration = false,
    editorLeadingAction = "取消",
    editorTrailingAction = "保存",
)

internal fun confirmedInformationFieldLabelPlacement(): InformationFieldLabelPlacement =
    InformationFieldLabelPlacement.Outside

internal fun defaultStatisticsMode(): StatisticsMode = StatisticsMode.CurrentMonth

internal fun statisticsHeaderTitle(
    mode: StatisticsMode,
    activeYear: String,
    currentMonthKey: String,
): String = when (mode) {
    // The current month uses the month key and annual mode uses the year, while the all-years mode
    // ignores both.
    StatisticsMode.CurrentMonth -> statisticsMonthLabel(currentMonthKey)
    StatisticsMode.Annual -> statisticsYearLabel(activeYear)
    StatisticsMode.AllYears -> "历年总览"
}

/**
 * A blank or whitespace-only name such as "  " trims to empty and gets the fallback title.
 */
internal fun homeHeaderTitle(ledgerName: String): String =
    ledgerName.trim().ifEmpty { "当前账本" }

/**
 * A scale of zero or less, as when system animations are off, disables motion. Durations stay
 * positive and the stagger is zero.
 */
internal fun appMotionPolicy(animatorDurationScale: Float): AppMotionPolicy {
    // Only strictly positive scales enable motion, so a scale of 0.5 still selects the full
    // timings.
    val enabled = animatorDurationScale > 0f
    return if (enabled) {
        AppMotionPolicy(
            enterMillis = 220,
            exitMillis = 140,
            stateMillis = 180,
            quickExitMillis = 100,
            smallMillis = 160,
            staggerMillis = 40,
            transformsEnabled = true,
        )
    } else {
        // These are the reduced timings, and quickExitMillis stays at 100 as in the enabled case.
        AppMotionPolicy(
            enterMillis = 120,
            exitMillis = 100,
            stateMillis = 120,
            quickExitMillis = 100,
            smallMillis = 120,
            staggerMillis = 0,
            transformsEnabled = false,
        )
    }
}

/**
 * Passes the system scale through unchanged.
 */
internal fun effectiveAppFontScale(systemFontScale: Float): Float = systemFontScale
