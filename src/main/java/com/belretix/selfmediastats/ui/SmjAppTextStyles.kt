/*
 * Defines the app's fixed set of Compose text styles. Each style pairs a font size and line height
 * with a weight: OemFontWeights supplies bold and medium, and FontWeight.Normal supplies regular
 * text. SmjMaterialTypography in SmjAppTheme binds many of these styles to Material slots, so
 * editing a style here restyles every Material text role that reads it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object SmjAppTextStyles {
    /**
     * The auth styles are not placed in SmjMaterialTypography, so they only reach text where a
     * caller names them directly.
     */
    val authWelcomeTitle = TextStyle(
        fontSize = 26.sp,
        lineHeight = 34.sp,
        fontWeight = OemFontWeights.bold,
    )

    /**
     * Line height is 1.5 times the size here (28 sp to 42 sp), looser than pageTitle's 22 sp to 30
     * sp.
     */
    val authPageTitle = TextStyle(
        fontSize = 28.sp,
        lineHeight = 42.sp,
        fontWeight = OemFontWeights.bold,
    )

    val authPromptTitle = TextStyle(
        fontSize = 24.sp,
        lineHeight = 36.sp,
        fontWeight = OemFontWeights.bold,
    )

    val authBrandCompact = TextStyle(
        fontSize = 14.sp,
        lineHeight = 21.sp,
        fontWeight = OemFontWeights.medium,
    )

    val authBrandMark = TextStyle(
        fontSize = 24.sp,
        lineHeight = 32.sp,
        fontWeight = OemFontWeights.bold,
    )

    /**
     * Backs displayLarge, while metric backs both displayMedium and displaySmall.
     */
    val metricXL = TextStyle(
        fontSize = 40.sp,
        lineHeight = 48.sp,
        fontWeight = OemFontWeights.bold,
    )

    val metric = TextStyle(
        fontSize = 32.sp,
        lineHeight = 40.sp,
        fontWeight = OemFontWeights.bold,
    )

    val pageTitle = TextStyle(
        fontSize = 22.sp,
        lineHeight = 30.sp,
        fontWeight = OemFontWeights.bold,
    )

    /**
     * Has the same size and line height as cardTitle; only the weight differs, bold against
     * medium.
     */
    val detailTitle = TextStyle(
        fontSize = 16.sp,
        lineHeight = 24.sp,
        fontWeight = OemFontWeights.bold,
    )

    /**
     * Fills three Material slots: headlineMedium, headlineSmall and titleLarge.
     */
    val sectionTitle = TextStyle(
        fontSize = 18.sp,
        lineHeight = 26.sp,
        fontWeight = OemFontWeights.bold,
    )

    val cardTitle = TextStyle(
        fontSize = 16.sp,
        lineHeight = 24.sp,
        fontWeight = OemFontWeights.medium,
    )

    val body = TextStyle(
        fontSize = 14.sp,
        lineHeight = 22.sp,
        fontWeight = FontWeight.Normal,
    )

    /**
     * Body size at medium weight, for emphasised body text.
     */
    val bodyStrong = TextStyle(
        fontSize = 14.sp,
        lineHeight = 22.sp,
        fontWeight = OemFontWeights.medium,
    )

    val button = TextStyle(
        fontSize = 15.sp,
        lineHeight = 22.sp,
        fontWeight = OemFontWeights.medium,
    )

    val label = TextStyle(
        fontSize = 13.sp,
        lineHeight = 20.sp,
        fontWeight = OemFontWeights.medium,
    )

    val caption = TextStyle(
        fontSize = 12.sp,
        lineHeight = 18.sp,
        fontWeight = FontWeight.Normal,
    )

    val micro = TextStyle(
        fontSize = 11.sp,
        lineHeight = 16.sp,
        fontWeight = FontWeight.Normal,
    )
}
