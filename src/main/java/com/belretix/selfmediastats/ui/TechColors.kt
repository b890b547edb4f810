package com.belretix.selfmediastats.ui

/**
 * Colours of the opportunity screens, named by role and taken from SmjAppColors.
 */
internal object TechColors {
    val BgPrimary = SmjAppColors.backgroundApp
    val StatusRed = SmjAppColors.stateDanger
    val TextSecondary = SmjAppColors.textSecondary
}
