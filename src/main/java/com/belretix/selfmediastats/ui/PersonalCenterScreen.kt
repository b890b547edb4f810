/*
 * Renders the personal-center screen with Jetpack Compose. The screen has a gradient hero with
 * identity, check-in and metrics, a benefit card overlapping the hero's lower edge, a quick-action
 * strip and two grouped lists of navigation rows. PersonalCenterScreen measures the available
 * width once, builds a single layout spec from it and passes that spec down, so the hero stack,
 * quick actions and rows all size themselves from the same numbers. Data flows one way from the
 * PersonalCenterPresentation argument, and every tap is reported through the callback parameters
 * instead of being handled here. While the screen is composed, a disposable effect gives the
 * status bar light icons.
 */
package com.belretix.selfmediastats.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import coil3.compose.AsyncImage
import com.belretix.selfmediastats.R
import java.util.Locale

@Composable
fun PersonalCenterScreen(
    presentation: PersonalCenterPresentation,
    contentPadding: PaddingValues,
    onProfileClick: () -> Unit,
    onCheckInClick: () -> Unit,
    onBenefitClick: () -> Unit,
    onQuickAction: (PersonalCenterQuickAction) -> Unit,
    onListAction: (PersonalCenterListAction) -> Unit,
) {
    // Needed to turn the start/end insets of contentPadding into absolute values, so right-to-left
    // layouts pad the correct sides.
    val layoutDirection = LocalLayoutDirection.current
    // The top inset is pulled out separately because the outer Box pads top with 0dp. It is passed
    // to the hero instead, so the gradient runs up under the status bar while the hero's text and
    // buttons are pushed down by the inset.
    val topContentInset = contentPadding.calculateTopPadding()
    // Emits no UI. It only attaches the status-bar effect to this screen's lifetime in
    // composition.
    PersonalCenterStatusBarIcons()

    // The padding modifier runs before the constraints reach the content, so maxWidth inside is
    // the screen width minus the start and end insets, not the raw window width.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(
                start = contentPadding.calculateStartPadding(layoutDirection),
                top = 0.dp,
                end = contentPadding.calculateEndPadding(layoutDirection),
                bottom = contentPadding.calculateBottomPadding(),
            )
            .testTag("personal_center_screen"),
    ) {
        // The width is truncated to whole dp before the spec is built, so 392.7dp becomes 392. The
        // spec is rebuilt from the current constraints whenever this scope recomposes.
        val spec = figmaLandingUiSpec(maxWidth.value.toInt())
        val screenEdgePadding = spec.sidePaddingDp.dp

        // The extra 118dp of bottom padding is scrollable space after the last group. It is added
        // on top of the bottom inset already applied to the Box.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 118.dp),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        ) {
            // The hero stack gets no horizontal padding, so the gradient spans the full width. The
            // quick actions and both groups below are inset by screenEdgePadding.
            item {
                PersonalCenterHeroStack(
                    presentation = presentation,
                    onProfileClick = onProfileClick,
                    onCheckInClick = onCheckInClick,
                    onBenefitClick = onBenefitClick,
                    topContentInset = topContentInset,
                    spec = spec,
                )
            }
            item {
                PersonalCenterQuickActions(
                    actions = presentation.quickActions,
                    hasClaimablePoints = presentation.hasClaimablePoints,
                    onAction = onQuickAction,
                    spec = spec,
                    modifier = Modifier.padding(horizontal = screenEdgePadding),
                )
            }
            // Both groups receive updateValue, but PersonalCenterActionGroup shows it only on the
            // Update row. The first group has no Update entry, so the value is never drawn there.
            item {
                PersonalCenterActionGroup(
                    title = "内容管理",
                    actions = listOf(
                        PersonalCenterListAction.AccountMatrix,
                        PersonalCenterListAction.LedgerManagement,
                        PersonalCenterListAction.DataExport,
                        PersonalCenterListAction.Settings,
                        PersonalCenterListAction.Security,
                    ),
                    updateValue = presentation.updateValue,
                    onAction = onListAction,
                    horizontalPadding = screenEdgePadding,
                    rowHeight = spec.appRowHeightDp.dp,
                )
            }
            item {
                PersonalCenterActionGroup(
                    title = "帮助",
                    actions = listOf(
                        PersonalCenterListAction.Help,
                        PersonalCenterListAction.Feedback,
                        PersonalCenterListAction.About,
                        PersonalCenterListAction.Update,
                    ),
                    updateValue = presentation.updateValue,
                    onAction = onListAction,
                    horizontalPadding = screenEdgePadding,
                    rowHeight = spec.appRowHeightDp.dp,
                )
            }
        }
    }
}

// Switches the status bar to light icons while this screen is shown.
@Composable
private fun PersonalCenterStatusBarIcons() {
    // Keyed on the view, so the effect is disposed and rerun if the hosting view changes, not on
    // every recomposition.
    val view = LocalView.current
    DisposableEffect(view) {
        // If the context chain holds no Activity, controller stays null, and both the assignment
        // below and the one in onDispose do nothing.
        val controller = view.context.findActivity()?.let { activity ->
            WindowInsetsControllerCompat(activity.window, view)
        }
        // false asks for light status-bar icons, which stay readable over the dark gradient hero.
        controller?.isAppearanceLightStatusBars = false
        // On leaving composition, the flag is set back to true unconditionally; the value in place
        // before this screen appeared is not read or kept.
        onDispose {
            controller?.isAppearanceLightStatusBars = true
        }
    }
}

/**
 * Walks the ContextWrapper chain to the first Activity. Composition contexts are often wrappers
 * around the Activity, not the Activity itself.
 */
private fun Context.findActivity(): Activity? {
    var context = this
    // The loop stops at the first context that is not a ContextWrapper. If no Activity was met by
    // then, null is returned.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

/**
 * Draws the fixed-height rounded card of quick actions. The item count is taken from the actions
 * list, and each tap reports the tapped action through onAction. All sizes come from spec except
 * the claimable dot and the shared app tokens.
 */
@Composable
fun PersonalCenterQuickActions(
    actions: List<PersonalCenterQuickAction>,
    hasClaimablePoints: Boolean,
    onAction: (PersonalCenterQuickAction) -> Unit,
    spec: FigmaLandingUiSpec,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(spec.personalQuickActionsHeightDp.dp)
            .testTag("personal_center_quick_actions"),
        shape = RoundedCornerShape(spec.personalQuickActionsRadiusDp.dp),
        color = SmjAppColors.backgroundSurface,
        tonalElevation = 0.dp,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = spec.personalQuickActionsHorizontalPaddingDp.dp,
                    top = spec.personalQuickActionsTopPaddingDp.dp,
                    end = spec.personalQuickActionsHorizontalPaddingDp.dp,
                    bottom = spec.personalQuickActionsBottomPaddingDp.dp,
                ),
            verticalAlignment = Alignment.Top,
        ) {
            // Every action gets weight 1f, so the row's inner width is split evenly. For example,
            // four actions in 320dp of inner width get 80dp each; a longer list simply makes each
            // cell narrower.
            actions.forEach { action ->
                Column(
                    modifier = Modifier.weight(1f)
                        .height(spec.personalQuickActionItemHeightDp.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The clickable region is the whole cell width at the item height, not just
                    // the icon tile, so the label is also a tap target.
                    Column(
                        modifier = Modifier
                            .defaultMinSize(SmjAppSizes.touchTarget, SmjAppSizes.touchTarget)
                            .fillMaxWidth()
                            .height(spec.personalQuickActionItemHeightDp.dp)
                            .clickable { onAction(action) }
                            .testTag(action.testTag),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(spec.personalQuickActionIconSizeDp.dp)
                                .clip(
                                    RoundedCornerShape(
                                        spec.personalQuickActionIconRadiusDp.dp,
                                    ),
                                )
                                .background(SmjAppColors.actionPrimarySoft)
                                .testTag("${action.testTag}_icon"),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = action.icon,
                                contentDescription = null,
                                modifier = Modifier.size(SmjAppSizes.iconDefault),
                                tint = SmjAppColors.iconBrand,
                            )
                            // The red dot appears only on the Points tile and only when
                            // hasClaimablePoints is true. It is aligned to the tile's top-end
                            // corner, and its one-dp border in the surface colour sets it apart
                            // from the tinted tile.
                            if (
                                action == PersonalCenterQuickAction.Points &&
                                hasClaimablePoints
                            ) {
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .size(9.dp)
                                        .background(
                                            color = SmjAppColors.stateDanger,
                                            shape = CircleShape,
                                        )
                                        .border(
                                            width = 1.dp,
                                            color = SmjAppColors.backgroundSurface,
                                            shape = CircleShape,
                                        )
                                        .testTag("personal_center_points_claimable_dot"),
                                )
                            }
                        }
                        Spacer(
                            Modifier.height(spec.personalQuickActionTextGapDp.dp),
                        )
                        // Labels are held to one line and ellipsized, because the cell width
                        // shrinks as the number of actions grows.
                        Text(
                            text = action.label,
                            style = SmjAppTextStyles.micro,
                            color = SmjAppColors.textPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Wraps the given actions in a titled section with hairline dividers between rows. Only the Update
 * row receives updateValue as its trailing text.
 */
@Composable
internal fun PersonalCenterActionGroup(
    title: String,
    actions: List<PersonalCenterListAction>,
    updateValue: String?,
    onAction: (PersonalCenterListAction) -> Unit,
    horizontalPadding: androidx.compose.ui.unit.Dp,
    rowHeight: androidx.compose.ui.unit.Dp,
) {
    Column(modifier = Modifier.padding(horizontal = horizontalPadding)) {
        SmjMineSection(title = title) {
            actions.forEachIndexed { index, action ->
                PersonalCenterActionRow(
                    action = action,
                    value = if (action == PersonalCenterListAction.Update) updateValue else null,
                    rowHeight = rowHeight,
                    onClick = { onAction(action) },
                )
                // Dividers go between rows only. With five actions, the dividers follow indices 0
                // to 3, giving four dividers and none after the last row.
                if (index < actions.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier
                            .padding(start = SmjAppSpacing.space16)
                            .testTag(
                                "personal_center_divider_${action.name.lowercase(Locale.ROOT)}",
                            ),
                        color = SmjAppColors.borderSubtle,
                    )
                }
            }
        }
    }
}

@Composable
private fun PersonalCenterActionRow(
    action: PersonalCenterListAction,
    value: String?,
    rowHeight: androidx.compose.ui.unit.Dp,
    onClick: () -> Unit,
) {
    // Lowercased with Locale.ROOT for the same reason as the divider tags: the row, label and
    // chevron tags stay identical on every device locale.
    val testTagName = action.name.lowercase(Locale.ROOT)
    // clickable comes before padding, so the ripple and hit area cover the full row width,
    // including the 16dp side padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(SmjAppSizes.touchTarget, SmjAppSizes.touchTarget)
            .height(rowHeight)
            .clickable(onClick = onClick)
            .testTag("personal_center_row_$testTagName")
            .padding(horizontal = SmjAppSpacing.space16),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(SmjAppRadii.control))
                .background(SmjAppColors.actionPrimarySoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = action.icon,
                contentDescription = null,
                modifier = Modifier.size(SmjAppSizes.iconDefault),
                tint = SmjAppColors.iconBrand,
            )
        }
        Spacer(Modifier.width(SmjAppSpacing.space12))
        // The label column takes all remaining width, which pushes the optional value and the
        // chevron to the row's end edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .testTag("personal_center_row_label_$testTagName"),
        ) {
            Text(
                text = action.title,
                style = SmjAppTextStyles.body,
                color = SmjAppColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Rows without a subtitle show a single line of text, vertically centred by the Row.
            action.subtitle?.let { subtitle ->
                Text(
                    text = subtitle,
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The trailing value is capped at 88dp and ellipsized, so a long string cannot squeeze the
        // title column to nothing.
        value?.let {
            Text(
                text = it,
                modifier = Modifier
                    .widthIn(max = 88.dp)
                    .padding(start = SmjAppSpacing.space8),
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Box(
            modifier = Modifier
                .padding(start = SmjAppSpacing.space8)
                .size(SmjAppSizes.iconCompact)
                .testTag("personal_center_row_${testTagName}_chevron"),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = SmjAppIcons.forward,
                contentDescription = null,
                modifier = Modifier.size(SmjAppSizes.iconCompact),
                tint = SmjAppColors.iconSecondary,
            )
        }
    }
}

/**
 * The when expression has no else branch, so it must name every constant. Adding a quick action
 * without an icon here stops the build.
 */
private val PersonalCenterQuickAction.icon: ImageVector
    get() = when (this) {
        PersonalCenterQuickAction.Messages -> SmjAppIcons.message
        PersonalCenterQuickAction.Badges -> SmjAppIcons.badge
        PersonalCenterQuickAction.Points -> SmjAppIcons.points
        PersonalCenterQuickAction.Calendar -> SmjAppIcons.calendar
        PersonalCenterQuickAction.Opportunities -> SmjAppIcons.badge
    }

/**
 * These tags also serve as prefixes: the icon tile is tagged with the same string plus _icon.
 */
private val PersonalCenterQuickAction.testTag: String
    get() = when (this) {
        PersonalCenterQuickAction.Messages -> "personal_center_quick_messages"
        PersonalCenterQuickAction.Badges -> "personal_center_quick_badges"
        PersonalCenterQuickAction.Points -> "personal_center_quick_points"
        PersonalCenterQuickAction.Calendar -> "personal_center_quick_calendar"
        PersonalCenterQuickAction.Opportunities -> "personal_center_quick_opportunities"
    }

/**
 * Several actions share one icon. The mapping has no else branch, so any new list action must be
 * added here before it compiles.
 */
private val PersonalCenterListAction.icon: ImageVector
    get() = when (this) {
        PersonalCenterListAction.AccountMatrix -> SmjAppIcons.matrix
        PersonalCenterListAction.DataExport -> SmjAppIcons.matrix
        PersonalCenterListAction.Settings -> SmjAppIcons.settings
        PersonalCenterListAction.LedgerManagement -> SmjAppIcons.book
        PersonalCenterListAction.Help -> SmjAppIcons.notification
        PersonalCenterListAction.Feedback -> SmjAppIcons.badge
        PersonalCenterListAction.About -> SmjAppIcons.info
        PersonalCenterListAction.Update -> SmjAppIcons.settings
        PersonalCenterListAction.Security -> SmjAppIcons.warning
    }

/**
 * Stacks the hero and the benefit card in one Box of fixed height. The card is drawn second, so it
 * sits on top of the hero. The Box height comes from the spec, not from its children, so the
 * LazyColumn places the next item at that height wherever the offset card ends.
 */
@Composable
internal fun PersonalCenterHeroStack(
    presentation: PersonalCenterPresentation,
    onProfileClick: () -> Unit,
    onCheckInClick: () -> Unit,
    onBenefitClick: () -> Unit,
    topContentInset: androidx.compose.ui.unit.Dp,
    spec: FigmaLandingUiSpec,
) {
    val heroHeight = spec.personalHeroHeightDp.dp
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(spec.personalHeroStackHeightDp.dp),
    ) {
        PersonalCenterHero(
            presentation = presentation,
            onProfileClick = onProfileClick,
            onCheckInClick = onCheckInClick,
            topContentInset = topContentInset,
            heroHeight = heroHeight,
        )
        // The card's top is placed at heroHeight minus space40, so it overlaps the hero's bottom
        // edge by space40. With a 200dp hero, the card starts at 200dp minus space40 from the
        // stack's top. Offset moves only where the card is drawn, not the stack's measured size.
        PersonalCenterBenefitCard(
            benefit = presentation.benefit,
            onClick = onBenefitClick,
            height = spec.membershipBenefitHeightDp.dp,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(horizontal = SmjAppSpacing.space16)
                .offset(y = heroHeight - SmjAppSpacing.space40),
        )
    }
}

@Composable
private fun PersonalCenterHero(
    presentation: PersonalCenterPresentation,
    onProfileClick: () -> Unit,
    onCheckInClick: () -> Unit,
    topContentInset: androidx.compose.ui.unit.Dp,
    heroHeight: androidx.compose.ui.unit.Dp,
) {
    // The rectangle clip keeps the two decorative circles, which are pushed partly outside the
    // hero, from drawing over neighbouring content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(heroHeight)
            .clip(RectangleShape)
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        SmjAppColors.actionPrimary,
                        SmjAppColors.actionPrimaryHighlight,
                    ),
                ),
            )
            .testTag("personal_center_hero"),
    ) {
        // Shifted 46dp right and 54dp up from the top-end corner, so only part of this 160dp
        // circle shows inside the clip.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 46.dp, y = (-54).dp)
                .size(160.dp)
                .background(SmjAppColors.textOnPrimary.copy(alpha = 0.08f), CircleShape),
        )
        // The second circle is mirrored at the bottom-start corner: shifted 44dp left and 58dp
        // down, so again only an arc is visible.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .offset(x = (-44).dp, y = 58.dp)
                .size(150.dp)
                .background(SmjAppColors.textOnPrimary.copy(alpha = 0.07f), CircleShape),
        )
        // The inset is added here because the screen's top padding was set to zero. With a 24dp
        // status bar, the identity starts 52dp from the hero top. The 110dp end padding keeps the
        // name clear of the check-in button on the right.
        PersonalCenterIdentity(
            presentation = presentation,
            onClick = onProfileClick,
            modifier = Modifier
                .offset(x = SmjAppSpacing.space16, y = 28.dp + topContentInset)
                .padding(end = 110.dp),
        )
        // Padding is applied before the offset, so the button sits 16dp from the end edge and 38dp
        // plus the inset from the top. The hit area is 68dp wide and one touch target tall, with
        // the visible 32dp pill centred inside it.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = SmjAppSpacing.space16)
                .offset(y = 38.dp + topContentInset)
                .defaultMinSize(SmjAppSizes.touchTarget, SmjAppSizes.touchTarget)
                .width(68.dp)
                .height(SmjAppSizes.touchTarget)
                .clickable(onClick = onCheckInClick)
                .testTag("personal_center_check_in"),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .clip(RoundedCornerShape(SmjAppRadii.full))
                    .background(SmjAppColors.backgroundSurface),
                contentAlignment = Alignment.Center,
            ) {
                // The label text comes from the presentation. Only its colour depends on
                // checkedInToday: the success colour once checked in, the link colour otherwise.
                Text(
                    text = presentation.checkInLabel,
                    color = if (presentation.checkedInToday) {
                        SmjAppColors.stateSuccess
                    } else {
                        SmjAppColors.textLink
                    },
                    style = SmjAppTextStyles.micro,
                    fontWeight = OemFontWeights.medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Placed 104dp plus the inset below the hero top. Each metric gets weight 1f, so the
        // available width is shared equally among however many metrics the presentation supplies.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = 104.dp + topContentInset)
                .padding(horizontal = SmjAppSpacing.space16),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            presentation.metrics.forEach { metric ->
                PersonalCenterMetricColumn(
                    metric = metric,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun PersonalCenterIdentity(
    presentation: PersonalCenterPresentation,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole avatar-and-text row is one tap target that calls onClick. It is at least 44dp
    // square even if the text is short.
    Row(
        modifier = modifier
            .defaultMinSize(44.dp, 44.dp)
            .clickable(onClick = onClick)
            .testTag("personal_center_profile"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .testTag("personal_center_avatar"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The 52dp circle clip is set here, so MineAvatarImage only has to fill its parent.
            MineAvatarImage(
                presentation.avatarUri,
                presentation.loggedIn,
            )
        }
        Column {
            Text(
                text = presentation.displayName,
                style = SmjAppTextStyles.cardTitle,
                fontWeight = OemFontWeights.bold,
                color = SmjAppColors.textOnPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = presentation.accountStatus,
                modifier = Modifier.padding(top = 1.dp),
                style = SmjAppTextStyles.micro,
                color = SmjAppColors.textOnPrimary.copy(alpha = 0.82f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun PersonalCenterMetricColumn(
    metric: PersonalCenterMetric,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The value is shown through toString alone, with no grouping, abbreviation or locale
        // formatting applied at this point.
        Text(
            text = metric.value.toString(),
            style = SmjAppTextStyles.sectionTitle,
            fontWeight = OemFontWeights.bold,
            color = SmjAppColors.textOnPrimary,
        )
        Text(
            text = metric.label,
            modifier = Modifier.padding(top = 2.dp),
            style = SmjAppTextStyles.micro,
            color = SmjAppColors.textOnPrimary.copy(alpha = 0.82f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Draws the clickable membership card. It has a crown tile at the left, two single-line texts and
 * a pill-shaped label at the right. The card clips its content to the rounded shape, so any part
 * of a child pushed past the edges is cut off.
 */
@Composable
private fun PersonalCenterBenefitCard(
    benefit: PersonalCenterBenefit,
    onClick: () -> Unit,
    height: androidx.compose.ui.unit.Dp,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(SmjAppRadii.card)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(SmjAppSizes.touchTarget, SmjAppSizes.touchTarget)
            .height(height)
            .clip(shape)
            .background(SmjAppColors.backgroundSurface)
            .border(1.dp, SmjAppColors.borderSubtle, shape)
            .clickable(onClick = onClick)
            .testTag("personal_center_benefit"),
    ) {
        Box(
            modifier = Modifier
                .offset(16.dp, 15.dp)
                .size(40.dp)
                .clip(RoundedCornerShape(SmjAppRadii.control))
                .background(SmjAppColors.membershipGoldSoft)
                .border(
                    width = 1.dp,
                    color = SmjAppColors.membershipGold,
                    shape = RoundedCornerShape(SmjAppRadii.control),
                ),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.personal_center_benefit_crown),
                contentDescription = null,
                modifier = Modifier
                    .size(22.dp)
                    .testTag("personal_center_asset_benefit"),
            )
        }
        // The 66dp offset equals the tile's 16dp offset plus its 40dp width plus a 10dp gap.
        // Because fillMaxWidth is applied before the offset, the 150dp end padding makes the text
        // stop at the card width minus 84dp. That is 4dp short of the pill, which starts at the
        // width minus 80dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .offset(66.dp, 10.dp)
                .padding(end = 150.dp),
        ) {
            Text(
                text = benefit.title,
                style = SmjAppTextStyles.cardTitle,
                color = SmjAppColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = benefit.subtitle,
                modifier = Modifier.padding(top = 3.dp),
                style = SmjAppTextStyles.micro,
                color = SmjAppColors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The pill is 68dp wide and inset 12dp from the end, so it covers the card width minus
        // 80dp up to the width minus 12dp, vertically centred.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 12.dp)
                .size(width = 68.dp, height = 32.dp)
                .clip(RoundedCornerShape(SmjAppRadii.full))
                .background(SmjAppColors.membershipInk),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = benefit.ctaLabel,
                style = SmjAppTextStyles.caption,
                fontWeight = OemFontWeights.medium,
                color = SmjAppColors.membershipGold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The account avatar fills the clipped box it is placed in. Signed out, or with no picture saved,
 * the profile icon stands in its place.
 */
@Composable
internal fun MineAvatarImage(
    avatarUri: String,
    loggedIn: Boolean,
) {
    // The picture is loaded asynchronously and cropped to fill the parent, so a non-square image
    // still covers the circular clip. Only this branch has a content description; the placeholder
    // icon has none.
    if (loggedIn && avatarUri.isNotBlank()) {
        AsyncImage(
            model = avatarUri,
            contentDescription = "头像",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(SmjAppColors.textOnPrimary.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = SmjAppIcons.profile,
                contentDescription = null,
                modifier = Modifier.size(SmjAppSizes.iconDefault),
                tint = SmjAppColors.textOnPrimary,
            )
        }
    }
}
