/*
 * Builds the shared Compose layout for the "mine" screens: a full-screen scaffold with a detail
 * top bar, a scrolling lazy list and an optional pinned bottom action bar. It also provides titled
 * sections that wrap their content in a rounded elevated group, icon rows placed inside those
 * groups, and the bottom bar itself. Screens pass LazyListScope content to the scaffold, emit
 * sections as list items, and put rows inside each section's group column. The scaffold sets the
 * list's bottom padding according to whether it draws the action bar.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Only the bottom value of padding is read. trailing fills the top bar's action slot, and a
 * non-null action is drawn in a bottom bar below the list.
 */
@Composable
fun SmjMineScaffold(
    title: String,
    padding: PaddingValues,
    onBack: () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    content: LazyListScope.() -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().background(SmjAppColors.backgroundApp)) {
        SmjDetailTopBar(
            title = title,
            navigationIcon = { UnifiedBackButton(onBack) },
            actions = { trailing?.invoke() },
        )
        // weight(1f) gives the list the height left between the top bar and the optional bottom
        // bar, so the bar stays pinned while the list scrolls. Without an action, the bottom
        // content padding is the outer bottom inset plus space32, so the last item clears the
        // system area; a 48dp inset gives 48dp + space32. With an action, only space16 is used,
        // because the bar adds navigation bar padding itself.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(
                MineUiLayoutPolicy.pageHorizontal,
                MineUiLayoutPolicy.sectionSpacing,
                MineUiLayoutPolicy.pageHorizontal,
                if (action == null) padding.calculateBottomPadding() + SmjAppSpacing.space32 else SmjAppSpacing.space16,
            ),
            verticalArrangement = Arrangement.spacedBy(MineUiComponentSpec.sectionGap),
            content = content,
        )
        // action runs inside the bar's RowScope lambda but has no RowScope receiver, so it cannot
        // use row-only modifiers such as weight.
        if (action != null) SmjMineBottomActionBar { action() }
    }
}

/**
 * The header row puts the title at the start and the optional subtitle at the end, and ellipsizes
 * the subtitle to one line. The content goes into a SmjMineGroup column below it.
 */
@Composable
fun SmjMineSection(title: String, subtitle: String? = null, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = SmjAppSpacing.space4),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, color = SmjAppColors.textPrimary, style = SmjAppTextStyles.sectionTitle)
            subtitle?.let { Text(it, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
        SmjMineGroup(content = content)
    }
}

/**
 * fillMaxWidth is appended to the caller's modifier, so a group always spans the available width.
 */
@Composable
fun SmjMineGroup(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = SmjAppColors.backgroundSurface,
        shape = RoundedCornerShape(MineUiComponentSpec.groupRadius),
        shadowElevation = MineUiLayoutPolicy.ordinaryGroup.elevation,
    ) { Column(content = content) }
}

/**
 * If both trailing and value are given, trailing is drawn and value is ignored.
 */
@Composable
fun SmjMineRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    iconTint: Color = SmjAppColors.actionPrimary,
    value: String? = null,
    valueColor: Color = SmjAppColors.textSecondary,
    divider: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // clickable is added only when onClick is non-null, so plain rows get no ripple or click
    // semantics. It wraps the whole column, divider included.
    Column((if (onClick == null) Modifier else Modifier.clickable(onClick = onClick)).fillMaxWidth()) {
        // The minimum height is singleLineRowMinHeight when there is no subtitle and rowMinHeight
        // otherwise.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = if (subtitle == null) MineUiComponentSpec.singleLineRowMinHeight else MineUiComponentSpec.rowMinHeight).padding(horizontal = SmjAppSpacing.space16),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon sits in a fixed 36dp badge filled with iconTint at 10% alpha.
            Box(
                modifier = Modifier.size(36.dp).background(iconTint.copy(alpha = 0.10f), RoundedCornerShape(SmjAppRadii.control)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(SmjAppSizes.iconCompact), tint = iconTint)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4)) {
                Text(title, color = SmjAppColors.textPrimary, style = SmjAppTextStyles.cardTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                subtitle?.let { Text(it, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
            if (trailing != null) trailing()
            else if (value != null) Text(value, color = valueColor, style = SmjAppTextStyles.label, fontWeight = OemFontWeights.medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The forward chevron appears only on clickable rows without a custom trailing slot,
            // so it can show next to a value.
            if (onClick != null && trailing == null) Icon(SmjAppIcons.forward, contentDescription = null, modifier = Modifier.size(SmjAppSizes.iconCompact), tint = SmjAppColors.iconSecondary)
        }
        // The divider starts 64dp in, past the icon badge, and ends space16 from the trailing
        // edge. Pass divider = false to leave it out.
        if (divider) HorizontalDivider(modifier = Modifier.padding(start = 64.dp, end = SmjAppSpacing.space16), color = SmjAppColors.borderSubtle)
    }
}

/**
 * navigationBarsPadding is applied inside the Surface, so the surface colour reaches under the
 * navigation bar while the content sits above it.
 */
@Composable
fun SmjMineBottomActionBar(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Surface(modifier = modifier.fillMaxWidth(), color = SmjAppColors.backgroundSurface, shadowElevation = SmjAppSurfacePolicy.ordinary.elevation) {
        Row(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = MineUiLayoutPolicy.pageHorizontal, vertical = SmjAppSpacing.space12),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
            verticalAlignment = Alignment.CenterVertically,
        ) { content() }
    }
}
