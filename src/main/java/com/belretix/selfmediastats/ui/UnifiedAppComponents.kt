/*
 * Shared Compose building blocks for the app's screens: color, size and easing constants, a motion
 * policy that follows the system animator duration scale, two top bars, an empty-state card, a
 * date-time stepper and a set of dialog parts. rememberAppMotionPolicy reads the system setting,
 * keeps observing it, and rebuilds the policy when it changes. LocalAppMotionPolicy carries a
 * policy down the tree, and AnimatedTopBarTitle reads it to time and shape its title transition.
 * SmjDetailTopBar and UnifiedTopLevelHeader both place their parts through UnifiedTopBarLayout,
 * which keeps the title centred between two fixed-width rails. GlassDialogScaffold frames a dialog
 * with a header, a scrolling body and an action row, and most GlassDialog fields and buttons share
 * 16dp corners and the unified colors for use inside it.
 */
package com.belretix.selfmediastats.ui

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.graphics.graphicsLayer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Palette shared by the components below; the secondary text and border values are also reused as
 * the disabled colors of the dialog buttons, and the danger value as the destructive button fill.
 */
val unifiedAppPrimary = Color(0xFF007AFF)
val unifiedPageBackground = Color(0xFFF2F2F7)
val unifiedTextPrimary = Color(0xFF0F172A)
val unifiedTextSecondary = Color(0xFF64748B)
val unifiedBorder = Color(0xFFDDE7F5)
val unifiedSuccess = Color(0xFF138A52)
val unifiedDanger = Color(0xFFDC2626)

/**
 * Size constants. unifiedTouchTarget sets the square size of the stepper buttons and the minimum
 * height of the empty-state action, while the top bars take their sizes from SmjDetailTopBarSpec.
 */
val unifiedTopBarHeight = 56.dp
val unifiedTopBarRailWidth = 64.dp
val unifiedTouchTarget = 48.dp

/**
 * Ease-out curve used only for the enter half of AnimatedTopBarTitle; the exit half keeps tween's
 * default easing.
 */
val AppEaseOut = CubicBezierEasing(0.23f, 1f, 0.32f, 1f)

/**
 * Static local: a subtree with no provided policy gets appMotionPolicy(1f), the same scale
 * readAnimatorDurationScale falls back to. Replacing a provided value recomposes the whole
 * providing subtree rather than only its readers.
 */
val LocalAppMotionPolicy = staticCompositionLocalOf {
    appMotionPolicy(1f)
}

/**
 * Applies the scaffold's start, end and bottom insets but forces top to zero, so the content
 * extends to the top edge and must handle any top inset itself. Start and end are resolved with
 * the current layout direction, so in right-to-left layouts the start inset lands on the right.
 */
@Composable
fun Modifier.edgeToEdgeScaffoldPadding(padding: PaddingValues): Modifier {
    val layoutDirection = LocalLayoutDirection.current
    return this.padding(
        start = padding.calculateStartPadding(layoutDirection),
        top = 0.dp,
        end = padding.calculateEndPadding(layoutDirection),
        bottom = padding.calculateBottomPadding(),
    )
}

/**
 * Returns a motion policy that tracks the system animator duration scale for as long as this
 * composable stays in the composition.
 */
@Composable
fun rememberAppMotionPolicy(): AppMotionPolicy {
    val context = LocalContext.current
    // Keyed on context, so a new context re-reads the setting. The observer writes into this state
    // object, and reading its floatValue below subscribes this composition to those writes.
    val animatorDurationScale = remember(context) {
        mutableFloatStateOf(readAnimatorDurationScale(context))
    }
    // Follow changes of the system animator duration scale while composed.
    DisposableEffect(context) {
        val resolver = context.contentResolver
        val settingsUri = Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE)
        // Because the handler is on the main looper, onChange runs on the main thread, and the
        // state write happens there.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                animatorDurationScale.floatValue = readAnimatorDurationScale(context)
            }
        }
        // notifyForDescendants is false, so only this exact setting URI triggers onChange.
        resolver.registerContentObserver(settingsUri, false, observer)
        // Unregistering on dispose, or when a new context restarts the effect, stops the observer
        // from outliving the composition and writing into stale state.
        onDispose {
            resolver.unregisterContentObserver(observer)
        }
    }
    // Rebuilt only when the scale value changes, so a recomposition with an unchanged scale
    // returns the same policy instance.
    return remember(animatorDurationScale.floatValue) {
        appMotionPolicy(animatorDurationScale.floatValue)
    }
}

/**
 * Reads the global animator duration scale and falls back to 1f when the setting has no stored
 * value.
 */
internal fun readAnimatorDurationScale(context: Context): Float {
    return Settings.Global.getFloat(
        context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE,
        1f,
    )
}

/**
 * Animates the top bar title each time the title string changes, with timing taken from the
 * ambient motion policy.
 */
@Composable
fun AnimatedTopBarTitle(title: String, modifier: Modifier = Modifier) {
    val motion = LocalAppMotionPolicy.current
    // Converted once per composition from the current density. For example, at density 2.75, 3dp
    // is 8.25px and roundToPx gives 8.
    val slidePx = with(LocalDensity.current) { 3.dp.roundToPx() }
    // The incoming text fades in from 3dp below (positive offset) while the outgoing text fades
    // out moving 3dp up. When motion.transformsEnabled is false, both offsets are 0 and only the
    // fades remain. Enter runs for motion.enterMillis with AppEaseOut; exit runs for
    // motion.exitMillis with tween's default easing.
    AnimatedContent(
        targetState = title,
        modifier = modifier,
        transitionSpec = {
            (fadeIn(
                animationSpec = tween(durationMillis = motion.enterMillis, easing = AppEaseOut),
                initialAlpha = 0f,
            ) + slideInVertically(
                animationSpec = tween(durationMillis = motion.enterMillis, easing = AppEaseOut),
                initialOffsetY = { if (motion.transformsEnabled) slidePx else 0 },
            )) togetherWith
                (fadeOut(
                    animationSpec = tween(durationMillis = motion.exitMillis),
                    targetAlpha = 0f,
                ) + slideOutVertically(
                    animationSpec = tween(durationMillis = motion.exitMillis),
                    targetOffsetY = { if (motion.transformsEnabled) -slidePx else 0 },
                ))
        },
        contentAlignment = Alignment.Center,
        label = "AnimatedTopBarTitle",
    ) { animatedTitle ->
        AnimatedTopBarTitleContent(animatedTitle)
    }
}

/**
 * Single-line centred title that ellipsizes when it is longer than the space left between the
 * rails.
 */
@Composable
private fun AnimatedTopBarTitleContent(animatedTitle: String) {
    Text(
        text = animatedTitle,
        modifier = Modifier,
        color = unifiedTextPrimary,
        fontWeight = OemFontWeights.semiBold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleLarge,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Back button whose arrow is flipped horizontally in right-to-left layouts by drawing it with
 * scaleX -1.
 */
@Composable
fun UnifiedBackButton(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val mirrorIcon = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The caller's modifier comes first; the fixed size and semantics are chained after it.
    IconButton(
        onClick = onBack,
        modifier = modifier then Modifier
            .size(SmjDetailTopBarSpec.touchTarget)
            .semantics {
                // The spoken label lives on the button, which is why the Icon below passes a null
                // contentDescription and is not announced twice.
                contentDescription = "返回"
                role = Role.Button
            },
    ) {
        Icon(
            imageVector = SmjAppIcons.back,
            contentDescription = null,
            modifier = Modifier
                .size(SmjDetailTopBarSpec.iconSize)
                .graphicsLayer(scaleX = if (mirrorIcon) -1f else 1f),
            tint = unifiedTextPrimary,
        )
    }
}

/**
 * Lays out title, navigation and actions as three overlapping rows in one Box. The title row spans
 * the full width minus one railWidth on each side, and the two rails are fixed-width rows pinned
 * to the start and end. Both sides stay reserved even when a rail is empty, so the title stays
 * centred on the bar whether or not navigation or actions exist.
 */
@Composable
private fun UnifiedTopBarLayout(
    modifier: Modifier = Modifier,
    navigation: @Composable RowScope.() -> Unit = {},
    title: @Composable RowScope.() -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .sizeIn(minHeight = SmjDetailTopBarSpec.height),
        contentAlignment = Alignment.Center,
    ) {
        // Composed first, so the rails composed after it sit above it in both drawing and touch
        // order.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjDetailTopBarSpec.railWidth),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            title()
        }
        // Each rail centres its content within railWidth, and that content is measured with at
        // most railWidth of room.
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(SmjDetailTopBarSpec.railWidth)
                .sizeIn(minHeight = SmjDetailTopBarSpec.height),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            navigation()
        }
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(SmjDetailTopBarSpec.railWidth)
                .sizeIn(minHeight = SmjDetailTopBarSpec.height),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            actions()
        }
    }
}

/**
 * Flat top bar. The Surface color fills the area behind the status bar, and statusBarsPadding on
 * the inner Column pushes the bar content below it. A null navigationIcon or actions becomes an
 * empty lambda, which leaves that rail empty but still reserved.
 */
@Composable
fun SmjDetailTopBar(
    title: String,
    modifier: Modifier = Modifier,
    containerColor: Color = SmjAppColors.backgroundSurface,
    navigationIcon: (@Composable RowScope.() -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = containerColor,
        shadowElevation = 0.dp,
    ) {
        Column(modifier = Modifier.statusBarsPadding()) {
            // The bar is fixed at SmjDetailTopBarSpec.height, the same value the layout uses as
            // its minimum height, so the bar never grows.
            UnifiedTopBarLayout(
                modifier = Modifier
                    .height(SmjDetailTopBarSpec.height)
                    .testTag("SmjDetailTopBar"),
                navigation = navigationIcon ?: {},
                title = {
                    Text(
                        text = title,
                        color = unifiedTextPrimary,
                        fontWeight = OemFontWeights.semiBold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                actions = actions ?: {},
            )
        }
    }
}

/**
 * Shows a back button only when onBack is given. actions is always a lambda that draws trailing if
 * it is present, so a missing trailing yields an empty end rail.
 */
@Composable
fun UnifiedFixedHeader(
    title: String,
    onBack: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    SmjDetailTopBar(
        title = title,
        navigationIcon = onBack?.let { { UnifiedBackButton(onBack = it) } },
        actions = {
            trailing?.invoke()
        },
    )
}

/**
 * Raised rounded header built from two outer shadows, a clip, a vertical gradient, a border, and a
 * thin highlight strip across the top.
 */
@Composable
fun UnifiedTopLevelHeader(
    titleContent: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    navigation: @Composable RowScope.() -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    val shape = RoundedCornerShape(SmjTopLevelGlassTokens.radius)
    // Order matters in this chain. Both shadows come before clip and use clip = false, so they are
    // drawn outside the rounded shape. The clip after them confines the gradient, border and
    // children to that shape. The gradient runs topColor at 0, middleColor at MiddleStop and
    // bottomColor at 1.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(SmjTopLevelGlassTokens.height)
            .shadow(
                elevation = SmjTopLevelGlassTokens.shadowElevation,
                shape = shape,
                clip = false,
                ambientColor = SmjTopLevelGlassTokens.shadowColor,
                spotColor = SmjTopLevelGlassTokens.shadowColor,
            )
            .shadow(
                elevation = SmjTopLevelGlassTokens.glowElevation,
                shape = shape,
                clip = false,
                ambientColor = SmjTopLevelGlassTokens.glowColor,
                spotColor = SmjTopLevelGlassTokens.glowColor,
            )
            .clip(shape)
            .background(
                brush = Brush.verticalGradient(
                    0f to SmjTopLevelGlassTokens.topColor,
                    SmjTopLevelGlassTokens.MiddleStop to SmjTopLevelGlassTokens.middleColor,
                    1f to SmjTopLevelGlassTokens.bottomColor,
                ),
                shape = shape,
            )
            .border(
                width = SmjTopLevelGlassTokens.borderWidth,
                color = SmjTopLevelGlassTokens.borderColor,
                shape = shape,
            )
            .testTag("UnifiedTopLevelHeader"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Unlike SmjDetailTopBar, no fixed height is set here, so the layout takes only its
        // minimum height and TopStart places it at the header's top.
        UnifiedTopBarLayout(
            navigation = navigation,
            title = titleContent,
            actions = actions,
        )
        // Drawn after the layout, so this strip lies on top of the title and rails. Its horizontal
        // gradient fades from transparent at both ends to highlightColor in the middle, and it is
        // inset by highlightHorizontalInset on each side. Its corner radius equals its height,
        // which clamps to fully rounded ends.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(horizontal = SmjTopLevelGlassTokens.highlightHorizontalInset)
                .height(SmjTopLevelGlassTokens.highlightHeight)
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            SmjTopLevelGlassTokens.highlightColor,
                            Color.Transparent,
                        ),
                    ),
                    shape = RoundedCornerShape(SmjTopLevelGlassTokens.highlightHeight),
                ),
        )
    }
}

/**
 * Card for a screen with nothing to show. Density Prominent enlarges the corners, padding,
 * spacing, icon circle and type, and raises the white fill's opacity from 0.78 to 0.88; any other
 * density uses the compact values.
 */
@Composable
fun UnifiedEmptyState(
    iconText: String,
    title: String,
    body: String,
    density: UnifiedEmptyStateDensity,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val prominent = density == UnifiedEmptyStateDensity.Prominent
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(if (prominent) 24.dp else 20.dp),
        color = Color.White.copy(alpha = if (prominent) 0.88f else 0.78f),
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, unifiedBorder),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = if (prominent) 20.dp else 16.dp,
                    vertical = if (prominent) 28.dp else 18.dp,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(if (prominent) 12.dp else 8.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(if (prominent) 72.dp else 48.dp)
                    .background(unifiedAppPrimary.copy(alpha = 0.10f), RoundedCornerShape(999.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = iconText,
                    color = unifiedAppPrimary,
                    fontWeight = OemFontWeights.semiBold,
                    style = if (prominent) {
                        MaterialTheme.typography.headlineLarge
                    } else {
                        MaterialTheme.typography.titleLarge
                    },
                )
            }
            Text(
                text = title,
                color = unifiedTextPrimary,
                fontWeight = OemFontWeights.bold,
                textAlign = TextAlign.Center,
                style = if (prominent) {
                    MaterialTheme.typography.titleMedium
                } else {
                    MaterialTheme.typography.titleSmall
                },
            )
            Text(
                text = body,
                color = unifiedTextSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
            // Both values are needed: a label without a callback, or a callback without a label,
            // shows no button.
            if (actionLabel != null && onAction != null) {
                Button(
                    onClick = onAction,
                    modifier = Modifier
                        .fillMaxWidth()
                        .sizeIn(minHeight = unifiedTouchTarget),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = unifiedAppPrimary,
                    ),
                ) {
                    Text(actionLabel)
                }
            }
        }
    }
}

/**
 * The draft format of the date-time steppers, e.g. "2025-03-08 09:05".
 */
internal val localDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/**
 * Returns value with the given fields moved to the given numbers. A number outside its field's
 * range carries into the next larger field (day 0 is the last day of the previous month, minute 60
 * the next hour), and a day that the new month lacks falls back to that month's last day, so no
 * step throws.
 */
internal fun safeDateTime(
    value: LocalDateTime,
    year: Int = value.year,
    month: Int = value.monthValue,
    day: Int = value.dayOfMonth,
    hour: Int = value.hour,
    minute: Int = value.minute,
): LocalDateTime = value
    .plusYears((year - value.year).toLong())
    .plusMonths((month - value.monthValue).toLong())
    .plusDays((day - value.dayOfMonth).toLong())
    .plusHours((hour - value.hour).toLong())
    .plusMinutes((minute - value.minute).toLong())

/**
 * Shows a label, an already formatted value, and minus and plus buttons. The stepper holds no date
 * state itself, so the caller computes and formats each new value in response to onDecrement and
 * onIncrement.
 */
@Composable
fun UnifiedDateTimeStepper(
    label: String,
    value: String,
    onDecrement: () -> Unit,
    onIncrement: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.78f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.50f)),
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = label,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = OemFontWeights.bold,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                text = value,
                fontWeight = OemFontWeights.bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each button is a 48dp square with zero content padding, so its single glyph
                // stays centred. Its spoken description prefixes the label, which gives the two
                // buttons of each stepper distinct names.
                TextButton(
                    onClick = onDecrement,
                    modifier = Modifier
                        .size(unifiedTouchTarget)
                        .semantics { contentDescription = "减少$label" },
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text("-")
                }
                TextButton(
                    onClick = onIncrement,
                    modifier = Modifier
                        .size(unifiedTouchTarget)
                        .semantics { contentDescription = "增加$label" },
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text("+")
                }
            }
        }
    }
}

/**
 * Dialog frame with three stacked parts separated by dividers: a header, a scrollable body and an
 * action row, inside a Surface capped at 650dp tall. onDismiss is passed as the Dialog's dismiss
 * request, so what triggers it follows Dialog's default properties.
 */
@Composable
fun GlassDialogScaffold(
    title: String,
    subtitle: String? = null,
    onDismiss: () -> Unit,
    actions: @Composable RowScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .sizeIn(maxHeight = 650.dp),
            shape = RoundedCornerShape(30.dp),
            color = Color.White,
            border = BorderStroke(1.dp, unifiedBorder),
            shadowElevation = 12.dp,
        ) {
            Column {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = title,
                        color = unifiedTextPrimary,
                        fontWeight = OemFontWeights.bold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    if (subtitle != null) {
                        Text(
                            text = subtitle,
                            color = unifiedTextSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                HorizontalDivider(color = unifiedBorder, thickness = 1.dp)
                // weight(1f, fill = false) lets the body take only the height it needs. When
                // header, body and actions together exceed the 650dp cap, only the body shrinks
                // and scrolls, which keeps the title and actions visible. The padding comes after
                // verticalScroll, so it scrolls with the content.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 22.dp, vertical = 18.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    content()
                }
                HorizontalDivider(color = unifiedBorder, thickness = 1.dp)
                // Actions are laid out with 10dp gaps and centred as a group.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(
                        10.dp,
                        Alignment.CenterHorizontally,
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                    content = actions,
                )
            }
        }
    }
}

/**
 * Focused and unfocused fills share one color, so focus shows only through the border changing
 * from unifiedBorder to unifiedAppPrimary.
 */
@Composable
fun glassDialogTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = Color(0xFFF8FAFD),
    unfocusedContainerColor = Color(0xFFF8FAFD),
    cursorColor = unifiedAppPrimary,
    focusedBorderColor = unifiedAppPrimary,
    unfocusedBorderColor = unifiedBorder,
)

/**
 * The label is a separate Text above the field rather than the field's own label slot, so it never
 * floats into the border. Passing a modifier replaces the fillMaxWidth default, and the inner
 * field always fills whatever width the Column gets.
 */
@Composable
fun GlassDialogTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    placeholder: String? = null,
    minLines: Int = 1,
    singleLine: Boolean = false,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = unifiedTextPrimary,
            fontWeight = OemFontWeights.medium,
            style = MaterialTheme.typography.labelMedium,
        )
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = placeholder?.let { { Text(it) } },
            modifier = Modifier.fillMaxWidth(),
            singleLine = singleLine,
            minLines = minLines,
            shape = RoundedCornerShape(16.dp),
            colors = glassDialogTextFieldColors(),
        )
    }
}

/**
 * Read-only field that opens a menu of options. Choosing an option calls onValueChange and closes
 * the menu, and the field then shows whatever value the caller passes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlassDialogDropdownField(
    label: String,
    value: String,
    options: List<String>,
    onValueChange: (String) -> Unit,
) {
    // Kept across recompositions and not reset when value or options change.
    var expanded by remember { mutableStateOf(false) }
    // A non-blank value missing from options is appended so the current value stays selectable.
    // For example, options ["A", "B"] with value "C" gives ["A", "B", "C"], while value "" or "B"
    // gives ["A", "B"]. Duplicates already in options are kept.
    val rememberedOptions = remember(value, options) {
        if (value.isNotBlank() && value !in options) options + value else options
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = unifiedTextPrimary,
            fontWeight = OemFontWeights.medium,
            style = MaterialTheme.typography.labelMedium,
        )
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = !expanded },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Typed input is ignored and readOnly blocks editing, so the value changes only
            // through menu items. menuAnchor with PrimaryNotEditable and enabled true makes the
            // whole field the tap target that opens the menu.
            OutlinedTextField(
                value = value,
                onValueChange = {},
                readOnly = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(MenuAnchorType.PrimaryNotEditable, true),
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                shape = RoundedCornerShape(16.dp),
                colors = glassDialogTextFieldColors(),
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
            ) {
                rememberedOptions.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option) },
                        onClick = {
                            onValueChange(option)
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * Places label and body side by side. The 78dp label width lines up the bodies across stacked
 * rows, the body's weight takes the remaining width and wraps, and Top alignment keeps the label
 * level with the body's first line.
 */
@Composable
fun GlassDialogInfoRow(
    label: String,
    body: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFF8FAFD), RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.width(78.dp),
            color = unifiedAppPrimary,
            fontWeight = OemFontWeights.bold,
            style = MaterialTheme.typography.labelLarge,
        )
        Text(
            text = body,
            modifier = Modifier.weight(1f),
            color = unifiedTextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Small secondary text for hints inside a dialog body.
 */
@Composable
fun GlassDialogNote(text: String) {
    Text(
        text = text,
        color = unifiedTextSecondary,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Filled button in the primary color; when disabled, it switches to a unifiedBorder fill with
 * secondary-colored text.
 */
@Composable
fun GlassDialogPrimaryButton(
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = unifiedAppPrimary,
            contentColor = Color.White,
            disabledContainerColor = unifiedBorder,
            disabledContentColor = unifiedTextSecondary,
        ),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 12.dp),
    ) {
        Text(text, fontWeight = OemFontWeights.bold)
    }
}

/**
 * Same as GlassDialogPrimaryButton except that the enabled fill is unifiedDanger.
 */
@Composable
fun GlassDialogDangerButton(
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = unifiedDanger,
            contentColor = Color.White,
            disabledContainerColor = unifiedBorder,
            disabledContentColor = unifiedTextSecondary,
        ),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 12.dp),
    ) {
        Text(text, fontWeight = OemFontWeights.bold)
    }
}

/**
 * Low-emphasis text-only action in the secondary text color. Its 12dp vertical padding matches the
 * filled dialog buttons.
 */
@Composable
fun GlassDialogTextAction(
    text: String,
    onClick: () -> Unit,
) {
    TextButton(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.textButtonColors(contentColor = unifiedTextSecondary),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(text)
    }
}
