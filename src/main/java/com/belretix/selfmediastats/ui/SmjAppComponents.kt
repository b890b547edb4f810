/*
 * Reusable Compose widgets for the app's screens: cards, pill tags, banners, small stat tiles, a
 * top bar with a back button, tappable list rows and a centered empty or error message. Every
 * color, corner radius, spacing, icon size and text style comes from the shared SmjApp* token
 * objects, apart from a few fixed dp sizes written inline. The widgets hold no state of their own;
 * callers pass in text, icons and click callbacks. The clickable widgets raise their minimum
 * height to SmjAppSizes.touchTarget. The status tag turns its tone into a text and background
 * color pair through the private colors() helper at the end.
 */
package com.belretix.selfmediastats.ui

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Card that holds content in a full-width, padded Column, so the content lambda gets ColumnScope.
 * A null onClick gives a plain surface with no click handling. A non-null onClick gives a
 * clickable surface whose minimum height is the touch target. Both cases share the same color,
 * shape and elevation.
 */
@Composable
fun SmjSurfaceCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(SmjAppSpacing.space16),
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(SmjAppRadii.card)
    // Surface has separate clickable and plain overloads, so the branch picks one of them. Only
    // the clickable branch adds the touch-target minimum height; a plain card can be as short as
    // its content.
    if (onClick == null) {
        Surface(
            modifier = modifier,
            color = SmjAppColors.backgroundSurface,
            shape = shape,
            shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(contentPadding),
                content = content,
            )
        }
    } else {
        // This branch is the same as the plain one except for onClick and the heightIn minimum. A
        // style change made in one branch has to be copied to the other, or clickable and plain
        // cards will stop matching.
        Surface(
            onClick = onClick,
            modifier = modifier.heightIn(min = SmjAppSizes.touchTarget),
            color = SmjAppColors.backgroundSurface,
            shape = shape,
            shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(contentPadding),
                content = content,
            )
        }
    }
}

/**
 * Pill-shaped label, using the full radius and at least 28dp tall. The tone picks both colors
 * through colors(); for example, Success gives stateSuccess text on stateSuccessSoft. The text is
 * limited to one line and has no ellipsis set, so long labels are clipped.
 */
@Composable
fun SmjStatusTag(
    text: String,
    tone: SmjStatusTone,
    modifier: Modifier = Modifier,
) {
    val colors = tone.colors()
    Surface(
        modifier = modifier.heightIn(min = 28.dp),
        color = colors.background,
        shape = RoundedCornerShape(SmjAppRadii.full),
    ) {
        Box(
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space4),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = text,
                color = colors.foreground,
                style = SmjAppTextStyles.caption,
                fontWeight = OemFontWeights.medium,
                maxLines = 1,
            )
        }
    }
}

/**
 * Banner with a fixed height of 72dp, so the title and message are each held to one ellipsized
 * line to fit. The tint colors only the icon; the banner background stays actionPrimarySoft
 * whatever tint is passed.
 */
@Composable
fun SmjStatusBanner(
    title: String,
    message: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = SmjAppColors.actionPrimary,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp),
        color = SmjAppColors.actionPrimarySoft,
        shape = RoundedCornerShape(SmjAppRadii.card),
        shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space16),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 36dp rounded tile in the surface color sets the icon apart from the soft banner
            // background.
            Surface(
                modifier = Modifier.size(36.dp),
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = SmjAppColors.backgroundSurface,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The icon is decorative; title and message carry the meaning for
                    // accessibility.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(SmjAppSizes.iconSmall),
                        tint = tint,
                    )
                }
            }
            // weight(1f) gives the text column whatever width is left after the 36dp icon tile and
            // the 12-step spacing, so the text ellipsizes instead of pushing past the banner's
            // edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
            ) {
                Text(
                    text = title,
                    style = SmjAppTextStyles.body,
                    color = SmjAppColors.textPrimary,
                    fontWeight = OemFontWeights.medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = message,
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Small tile with a caption label above a bold value, both centered, at least 72dp tall. Both
 * lines are limited to one line with the default overflow, so long values are clipped rather than
 * shown with an ellipsis.
 */
@Composable
fun SmjCompactStat(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color = SmjAppColors.textPrimary,
) {
    Surface(
        modifier = modifier.heightIn(min = 72.dp),
        color = SmjAppColors.backgroundSubtle,
        shape = RoundedCornerShape(SmjAppRadii.control),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space8),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = label,
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textSecondary,
                maxLines = 1,
            )
            Text(
                text = value,
                style = SmjAppTextStyles.cardTitle,
                color = valueColor,
                fontWeight = OemFontWeights.bold,
                maxLines = 1,
            )
        }
    }
}

/**
 * Thin wrapper over SmjDetailTopBar that supplies a default back button. The default reads the
 * back dispatcher from the composition when it draws. If there is no dispatcher owner, the
 * null-safe call makes a tap do nothing instead of crashing.
 */
@Composable
fun SmjCenteredTopBar(
    title: String,
    modifier: Modifier = Modifier,
    actions: (@Composable () -> Unit)? = null,
    navigation: @Composable RowScope.() -> Unit = {
        val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
        SmjAppNavigationBackIcon(
            contentDescription = "返回",
            enabled = true,
            onClick = { backDispatcher?.onBackPressed() },
        )
    },
) {
    // A null actions value stays null, so the detail bar gets no actions slot at all instead of an
    // empty one.
    SmjDetailTopBar(
        title = title,
        modifier = modifier,
        // Wraps the plain slot so it fits the row-scoped slot of the detail bar.
        actions = actions?.let { content -> { content() } },
        navigationIcon = navigation,
    )
}

/**
 * The app's back glyph in a touch-target-sized icon button; the description names the button.
 */
@Composable
fun SmjAppNavigationBackIcon(
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The button and glyph sizes come from SmjDetailTopBarSpec rather than SmjAppSizes, so this
    // icon matches the detail bar's layout. When enabled is false, IconButton ignores taps.
    IconButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.size(SmjDetailTopBarSpec.touchTarget),
    ) {
        Icon(
            imageVector = SmjAppIcons.back,
            contentDescription = contentDescription,
            modifier = Modifier.size(SmjDetailTopBarSpec.iconSize),
            tint = SmjAppColors.iconPrimary,
        )
    }
}

/**
 * Full-width tappable row with no shape passed, so it uses Surface's default shape, and at least
 * 64dp tall. The leading icon is optional. The trailing icon always shows and defaults to the
 * forward arrow. Both icons are decorative, so the title and description carry the meaning.
 */
@Composable
fun SmjListRow(
    title: String,
    description: String? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector = SmjAppIcons.forward,
) {
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp),
        color = SmjAppColors.backgroundSurface,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space16),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no leading icon the tile is skipped completely, so the title starts at the
            // row's padding instead of leaving an empty 36dp gap.
            if (leadingIcon != null) {
                Surface(
                    modifier = Modifier.size(36.dp),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    color = SmjAppColors.actionPrimarySoft,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = leadingIcon,
                            contentDescription = null,
                            modifier = Modifier.size(SmjAppSizes.iconSmall),
                            tint = SmjAppColors.iconBrand,
                        )
                    }
                }
            }
            // weight(1f) lets the text take the space between the icons, which keeps the trailing
            // icon at the right edge when the title is short.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    text = title,
                    style = SmjAppTextStyles.cardTitle,
                    color = SmjAppColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null, empty or whitespace-only description is left out, so the title sits
                // centered alone. The isNullOrBlank check also lets the compiler treat description
                // as a non-null String inside the block.
                if (!description.isNullOrBlank()) {
                    Text(
                        text = description,
                        style = SmjAppTextStyles.caption,
                        color = SmjAppColors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Icon(
                imageVector = trailingIcon,
                contentDescription = null,
                modifier = Modifier.size(SmjAppSizes.iconCompact),
                tint = SmjAppColors.iconSecondary,
            )
        }
    }
}

/**
 * Centered block for empty or error screens, with a round icon badge, a title, a message and an
 * optional button. The title and message have no line limit, so they wrap and center across as
 * many lines as they need.
 */
@Composable
fun SmjFeedbackState(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    icon: ImageVector = SmjAppIcons.warning,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(SmjAppSpacing.space24),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
    ) {
        Surface(
            modifier = Modifier.size(48.dp),
            shape = RoundedCornerShape(SmjAppRadii.full),
            color = SmjAppColors.actionPrimarySoft,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(SmjAppSizes.iconDefault),
                    tint = SmjAppColors.iconBrand,
                )
            }
        }
        Text(
            text = title,
            style = SmjAppTextStyles.sectionTitle,
            color = SmjAppColors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Text(
            text = message,
            style = SmjAppTextStyles.body,
            color = SmjAppColors.textSecondary,
            textAlign = TextAlign.Center,
        )
        // The button needs both values. Passing only the text or only the callback shows no button
        // and raises no error.
        if (actionText != null && onAction != null) {
            Button(
                onClick = onAction,
                modifier = Modifier.heightIn(min = SmjAppSizes.touchTarget),
                shape = RoundedCornerShape(SmjAppRadii.control),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SmjAppColors.actionPrimary,
                    contentColor = SmjAppColors.textOnPrimary,
                ),
            ) {
                Text(
                    text = actionText,
                    style = SmjAppTextStyles.label,
                )
            }
        }
    }
}

/**
 * Pairs the text color with the fill color for one status tone.
 */
private data class SmjStatusColors(
    val foreground: Color,
    val background: Color,
)

/**
 * Each tone uses its strong state color for text on the matching soft color for fill; for example,
 * Danger gives stateDanger on stateDangerSoft. Because when is used as a value here, every tone
 * has to be handled for this to compile.
 */
private fun SmjStatusTone.colors(): SmjStatusColors {
    return when (this) {
        SmjStatusTone.Neutral -> SmjStatusColors(
            foreground = SmjAppColors.stateNeutral,
            background = SmjAppColors.stateNeutralSoft,
        )

        SmjStatusTone.Success -> SmjStatusColors(
            foreground = SmjAppColors.stateSuccess,
            background = SmjAppColors.stateSuccessSoft,
        )

        SmjStatusTone.Warning -> SmjStatusColors(
            foreground = SmjAppColors.stateWarning,
            background = SmjAppColors.stateWarningSoft,
        )

        SmjStatusTone.Danger -> SmjStatusColors(
            foreground = SmjAppColors.stateDanger,
            background = SmjAppColors.stateDangerSoft,
        )
    }
}
