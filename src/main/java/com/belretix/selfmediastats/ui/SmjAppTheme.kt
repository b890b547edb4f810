/*
 * Builds two Material 3 themes for Compose content. SmjAppTheme wraps content in MaterialTheme
 * with a light colour scheme drawn from SmjAppColors and a type scale drawn from SmjAppTextStyles,
 * so Material components inside it pick up those tokens. LegacyLockedUiTheme does the same with
 * blueWhiteColorScheme and compactAppTypography, which read neither of those objects. Whichever
 * MaterialTheme wrapper sits nearest to a composable decides the values it sees.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Roles left out, such as tertiary, onSecondaryContainer and onErrorContainer, keep
 * lightColorScheme's default values rather than app colours.
 */
val SmjMaterialColorScheme = lightColorScheme(
    primary = SmjAppColors.actionPrimary,
    onPrimary = SmjAppColors.textOnPrimary,
    primaryContainer = SmjAppColors.actionPrimarySoft,
    onPrimaryContainer = SmjAppColors.textPrimary,
    secondary = SmjAppColors.businessAssist,
    onSecondary = SmjAppColors.textOnPrimary,
    secondaryContainer = SmjAppColors.businessAssistSoft,
    background = SmjAppColors.backgroundApp,
    onBackground = SmjAppColors.textPrimary,
    surface = SmjAppColors.backgroundSurface,
    onSurface = SmjAppColors.textPrimary,
    surfaceVariant = SmjAppColors.backgroundSubtle,
    onSurfaceVariant = SmjAppColors.textSecondary,
    error = SmjAppColors.stateDanger,
    onError = SmjAppColors.textOnPrimary,
    errorContainer = SmjAppColors.stateDangerSoft,
    outline = SmjAppColors.borderDefault,
    outlineVariant = SmjAppColors.borderSubtle,
)

/**
 * Several slots share one style: metric fills two display slots, sectionTitle fills three, and
 * body fills both bodyLarge and bodyMedium, so those two render alike.
 */
val SmjMaterialTypography = Typography(
    displayLarge = SmjAppTextStyles.metricXL,
    displayMedium = SmjAppTextStyles.metric,
    displaySmall = SmjAppTextStyles.metric,
    headlineLarge = SmjAppTextStyles.pageTitle,
    headlineMedium = SmjAppTextStyles.sectionTitle,
    headlineSmall = SmjAppTextStyles.sectionTitle,
    titleLarge = SmjAppTextStyles.sectionTitle,
    titleMedium = SmjAppTextStyles.cardTitle,
    titleSmall = SmjAppTextStyles.label,
    bodyLarge = SmjAppTextStyles.body,
    bodyMedium = SmjAppTextStyles.body,
    bodySmall = SmjAppTextStyles.caption,
    labelLarge = SmjAppTextStyles.label,
    labelMedium = SmjAppTextStyles.caption,
    labelSmall = SmjAppTextStyles.micro,
)

@Composable
fun SmjAppTheme(content: @Composable () -> Unit) {
    // Only the colour scheme and typography are passed, so shapes stay at MaterialTheme's
    // defaults.
    MaterialTheme(
        colorScheme = SmjMaterialColorScheme,
        typography = SmjMaterialTypography,
        content = content,
    )
}

/**
 * The earlier blue-on-white scheme, built from the Unified colours, so it does not follow
 * SmjAppColors.
 */
val blueWhiteColorScheme = lightColorScheme(
    primary = unifiedAppPrimary,
    onPrimary = Color.White,
    background = Color.White,
    onBackground = unifiedTextPrimary,
    surface = Color.White,
    onSurface = unifiedTextPrimary,
    onSurfaceVariant = unifiedTextSecondary,
    outline = unifiedBorder,
)

/**
 * Material's type scale one step smaller for body and label text, with fixed sizes that do not
 * follow SmjAppTextStyles.
 */
val compactAppTypography = Typography(
    bodyLarge = TextStyle(fontSize = 15.sp, lineHeight = 22.sp),
    bodyMedium = TextStyle(fontSize = 13.sp, lineHeight = 18.sp),
    bodySmall = TextStyle(fontSize = 11.sp, lineHeight = 16.sp),
    labelLarge = TextStyle(fontSize = 13.sp, lineHeight = 18.sp, fontWeight = FontWeight.Medium),
    labelMedium = TextStyle(fontSize = 11.sp, lineHeight = 16.sp, fontWeight = FontWeight.Medium),
    labelSmall = TextStyle(fontSize = 10.sp, lineHeight = 14.sp, fontWeight = FontWeight.Medium),
)

@Composable
fun LegacyLockedUiTheme(content: @Composable () -> Unit) {
    // Any colour role not set in blueWhiteColorScheme, such as surfaceVariant, and any text slot
    // outside body and label fall back to Material defaults.
    MaterialTheme(
        colorScheme = blueWhiteColorScheme,
        typography = compactAppTypography,
        content = content,
    )
}
