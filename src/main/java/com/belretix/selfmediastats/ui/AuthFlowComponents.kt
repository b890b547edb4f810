/*
 * Shared Compose pieces for the sign-in screens: headers, text and code inputs, a captcha image,
 * buttons and an agreement consent row. Each piece draws only what its caller passes in and
 * reports edits and taps back through callbacks. The only state kept here is remembered derived
 * values, plus the agreement row's shake offset and error flag. The agreement row splits its
 * sentence with authAgreementSegments and gives the first plain segment to AgreementToggleCluster
 * as the checkbox label. It draws the remaining segments as links or separators, and replays its
 * warning whenever the caller raises feedbackVersion while the box is unchecked.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.input.VisualTransformation
import kotlin.text.isBlank
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.semantics.Role
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import kotlin.text.getOrNull
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.role
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.liveRegion
import kotlinx.coroutines.delay
import androidx.compose.foundation.selection.toggleable

/**
 * Internal constant, so any file in the module can share this exact consent prompt text.
 */
internal const val AUTH_AGREEMENT_REQUIRED_MESSAGE = "请先阅读并同意用户协议和隐私政策"

/**
 * Sets how many digit boxes AuthFlowCodeField draws; it does not cap how many characters the field
 * accepts.
 */
internal const val AUTH_FLOW_SMS_CODE_LENGTH = 6

/**
 * Centered app icon above the app name, filling at least minHeight. The icon's corner radius
 * scales with its size: the default 64 dp gives about 14.2 dp (64 / 4.5).
 */
@Composable
internal fun AuthFlowBrandHeader(
    modifier: Modifier = Modifier,
    iconSize: Dp = 64.dp,
    style: androidx.compose.ui.text.TextStyle = SmjAppTextStyles.cardTitle,
    minHeight: Dp = AuthFlowLayoutSpec.BrandHeader,
) {
    // spacedBy with CenterVertically spaces the icon and title 8 units apart and centers the pair
    // in any extra height that heightIn adds.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .testTag("auth_flow_brand_header"),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_launcher_brand),
            contentDescription = "芝麻商单 APP 图标",
            modifier = Modifier
                .size(iconSize)
                .clip(RoundedCornerShape(iconSize / 4.5f))
                .testTag("default_login_brand_mark"),
            contentScale = ContentScale.FillBounds,
        )
        Text(
            text = "芝麻商单",
            color = SmjAppColors.textPrimary,
            style = style,
        )
    }
}

/**
 * Fixed-height bar with a centered one-line title and a back button in a left rail of width
 * TopBarRail.
 */
@Composable
internal fun AuthFlowDetailTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(SmjAppSizes.topBar)
            .testTag("AuthFlowDetailTopBar"),
    ) {
        // The horizontal padding equals the rail width on both sides, so a long title is cut off
        // before it reaches the back button or the mirrored empty right rail.
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AuthFlowLayoutSpec.TopBarRail)
                .align(Alignment.Center),
            color = SmjAppColors.textPrimary,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = SmjAppTextStyles.detailTitle,
        )
        Box(
            modifier = Modifier
                .width(AuthFlowLayoutSpec.TopBarRail)
                .height(SmjAppSizes.topBar)
                .align(Alignment.CenterStart),
            contentAlignment = Alignment.Center,
        ) {
            UnifiedBackButton(onBack = onBack)
        }
        // Empty rail on the right keeps the title centered opposite the back button.
        Box(
            modifier = Modifier
                .width(AuthFlowLayoutSpec.TopBarRail)
                .height(SmjAppSizes.topBar)
                .align(Alignment.CenterEnd),
        )
    }
}

/*
 * Labelled single-line text input with an optional error state, placeholder,
 * and trailing content.
 */
@Composable
fun AuthFlowField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    semanticLabel: String,
    placeholder: String,
    enabled: Boolean,
    keyboardOptions: KeyboardOptions,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailing: (@Composable () -> Unit)? = null
) {
    // The semantics block is remembered per value, label and error, so the same lambda instance is
    // reused until one of them changes.
    val semantics: SemanticsPropertyReceiver.() -> Unit = remember(value, semanticLabel, errorMessage) {
        {
            contentDescription = semanticLabel
            // Uses isBlank, so a value of only spaces counts as not filled here, while the
            // placeholder below, which checks isEmpty, is still hidden.
            stateDescription = if (value.isBlank()) "未填写" else "已填写"
            // Exposes the error text to accessibility services; the red background below gives the
            // visual version.
            if (errorMessage != null) error(errorMessage)
        }
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            label,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption.copy(fontWeight = OemFontWeights.medium)
        )
        // The caller's modifier goes on the input itself, not on the Column, so sizing or test
        // tags the caller passes never reach the label.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = AuthFlowLayoutSpec.fieldHeight)
                .semantics(properties = semantics)
                .clip(RoundedCornerShape(SmjAppRadii.authControl))
                .background(if (errorMessage == null) SmjAppColors.backgroundApp else SmjAppColors.stateDangerSoft)
                .padding(start = SmjAppSpacing.space16, end = SmjAppSpacing.space4),
            enabled = enabled,
            textStyle = SmjAppTextStyles.body.copy(color = SmjAppColors.textPrimary),
            keyboardOptions = keyboardOptions,
            singleLine = true,
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(SmjAppColors.actionPrimary),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = AuthFlowLayoutSpec.fieldHeight),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The placeholder sits in the same Box as the inner text field, so it
                        // lines up with where typed text appears and disappears after the first
                        // character.
                        if (value.isEmpty()) {
                            Text(
                                placeholder,
                                color = SmjAppColors.textTertiary,
                                style = SmjAppTextStyles.body
                            )
                        }
                        innerTextField()
                    }
                    // Optional trailing content, such as a visibility toggle, sits outside the
                    // weighted Box and keeps its own width.
                    trailing?.invoke()
                }
            }
        )
    }
}

// Compact single-line text field on a rounded background, with a placeholder,
// an error state and an optional trailing slot.
@Composable
fun AuthFlowCompactField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    label: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Done),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingContent: @Composable (() -> Unit)? = null
) {
    // Same layout as AuthFlowField but with no label row above it. The text is bold, and the
    // caller's modifier is not widened to full width.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .heightIn(min = AuthFlowLayoutSpec.fieldHeight)
            .semantics {
                contentDescription = label
                stateDescription = if (value.isBlank()) "未填写" else "已填写"
                // The error is set only when errorMessage is non-null, so clearing the message
                // also clears the accessibility error.
                errorMessage?.let { error(it) }
            }
            .clip(RoundedCornerShape(SmjAppRadii.authControl))
            .background(if (errorMessage == null) SmjAppColors.backgroundApp else SmjAppColors.stateDangerSoft)
            .padding(start = SmjAppSpacing.space16, end = SmjAppSpacing.space4),
        enabled = enabled,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(SmjAppColors.actionPrimary),
        textStyle = SmjAppTextStyles.body.copy(
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.bold
        ),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = AuthFlowLayoutSpec.fieldHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = SmjAppColors.textTertiary,
                            style = SmjAppTextStyles.body
                        )
                    }
                    innerTextField()
                }
                trailingContent?.invoke()
            }
        }
    )
}

// Icon button that toggles whether the password field shows its text.
@Composable
internal fun AuthFlowPasswordVisibility(
    visible: Boolean,
    enabled: Boolean,
    onRequestChange: () -> Unit
) {
    // The button is sized to the standard touch target, while the icon inside stays compact.
    IconButton(
        onClick = onRequestChange,
        modifier = Modifier.size(SmjAppSizes.touchTarget),
        enabled = enabled
    ) {
        // The icon and description show the action a tap will take: when the password is visible
        // it offers to hide it, and otherwise to show it.
        Icon(
            imageVector = if (visible) SmjAppIcons.visibilityOff else SmjAppIcons.visibility,
            contentDescription = if (visible) "隐藏密码" else "显示密码",
            modifier = Modifier.size(SmjAppSizes.iconCompact),
            tint = SmjAppColors.iconSecondary
        )
    }
}

// Header row with a title, an optional back action and a step label.
@Composable
internal fun AuthFlowStepHeader(
    title: String,
    step: String,
    onBack: (() -> Unit)? = null
) {
    // The title's weight of 1 pushes the optional back action and the step label to the trailing
    // edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = title,
            style = SmjAppTextStyles.sectionTitle,
            color = SmjAppColors.textPrimary
        )

        // The back action appears only when a callback is given; without one the row shows just
        // the title and step.
        if (onBack != null) {
            Box(
                modifier = Modifier
                    .heightIn(min = SmjAppSizes.touchTarget)
                    .clickable(role = Role.Button, onClick = onBack)
                    .padding(horizontal = SmjAppSpacing.space12),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "上一步",
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textLink,
                    textAlign = TextAlign.Center
                )
            }
        }

        Text(
            text = step,
            style = SmjAppTextStyles.caption,
            color = SmjAppColors.textSecondary
        )
    }
}

// Verification code field with hidden text input and cursor.
// It lays out one box per digit, with accessibility properties and an error state.
@Composable
internal fun AuthFlowCodeField(
    code: String,
    onCodeChanged: (String) -> Unit,
    enabled: Boolean,
    semanticLabel: String,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
) {
    // The real input's text and cursor are transparent, so the user sees only the digit boxes
    // drawn in decorationBox while the field still takes focus and keyboard input.
    BasicTextField(
        value = code,
        onValueChange = onCodeChanged,
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.NumberPassword,
            imeAction = ImeAction.Done,
        ),
        textStyle = TextStyle(color = Color.Transparent),
        cursorBrush = SolidColor(Color.Transparent),
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.topBar)
            .semantics(mergeDescendants = false) {
                contentDescription = semanticLabel
                // With three digits typed, the description reports 3 of 6. The total of 6 here is
                // literal text, while the box count comes from AUTH_FLOW_SMS_CODE_LENGTH.
                stateDescription = "已输入 ${code.length} 位，共 6 位"
                if (errorMessage != null) {
                    error(errorMessage)
                }
            },
        decorationBox = {
            Box {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The box at index code.length gets the primary border to mark the next digit.
                    // With "123" that is box 3, the fourth box. Once six digits are typed no index
                    // matches, so no box is highlighted.
                    repeat(AUTH_FLOW_SMS_CODE_LENGTH) { index ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxSize()
                                .clip(RoundedCornerShape(SmjAppRadii.control))
                                .background(SmjAppColors.backgroundSubtle)
                                .border(
                                    width = SmjAppSizes.borderHairline,
                                    color = if (index == code.length) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle,
                                    shape = RoundedCornerShape(SmjAppRadii.control),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = code.getOrNull(index)?.toString().orEmpty(),
                                color = SmjAppColors.textPrimary,
                                style = SmjAppTextStyles.sectionTitle,
                            )
                        }
                    }
                }
                // The inner field is drawn after the Row in the same Box, so it lies on top of the
                // boxes and receives taps.
                it()
            }
        },
    )
}

/**
 * Shows a captcha decoded from a base64 string, optionally with a data URI prefix, and calls
 * onRefresh when tapped. If the image cannot be decoded, a tap-to-refresh hint is shown instead.
 */
@Composable
fun AuthFlowCaptchaImage(
    imageBase64: String,
    enabled: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val bitmap = remember(imageBase64) {
        // runCatching turns a malformed payload, which makes Base64.decode throw, into a null
        // bitmap. A null result from BitmapFactory on undecodable bytes leads the same way to the
        // text fallback.
        runCatching {
            // Only the part after the first comma (data URI prefix) holds the base64 payload.
            val bytes = Base64.decode(imageBase64.substringAfter(',', ""), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }.getOrNull()
    }
    // The merged semantics make the whole area one button with a refresh description, so the image
    // itself carries no description.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = AuthFlowLayoutSpec.fieldHeight)
            .semantics(mergeDescendants = true) {
                contentDescription = "刷新图形验证码"
                role = Role.Button
            }
            .clickable(enabled = enabled, role = Role.Button, onClick = onRefresh),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Text(
                text = "点击刷新",
                color = SmjAppColors.textLink,
                style = SmjAppTextStyles.caption,
            )
        }
    }
}

/**
 * Full-width filled button. When active is true, the disabled colors equal the enabled ones, so a
 * disabled button looks the same as an enabled one but ignores taps.
 */
@Composable
fun AuthFlowPrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget),
        enabled = enabled,
        shape = RoundedCornerShape(SmjAppRadii.authControl),
        colors = ButtonDefaults.buttonColors(
            containerColor = SmjAppColors.actionPrimary,
            contentColor = SmjAppColors.textOnPrimary,
            disabledContainerColor = if (active) SmjAppColors.actionPrimary else SmjAppColors.actionDisabled,
            disabledContentColor = if (active) SmjAppColors.textOnPrimary else SmjAppColors.textTertiary,
        ),
    ) { Text(text = text, style = SmjAppTextStyles.label) }
}

/**
 * Full-width outlined-style button with its border removed, so only the surface fill and
 * link-colored text show. When active is true, a disabled button keeps the link text color.
 */
@Composable
fun AuthFlowSecondaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget),
        enabled = enabled,
        shape = RoundedCornerShape(SmjAppRadii.authControl),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = SmjAppColors.backgroundSurface,
            contentColor = SmjAppColors.textLink,
            disabledContentColor = if (active) SmjAppColors.textLink else SmjAppColors.textTertiary,
        ),
        border = null,
    ) { Text(text = text, style = SmjAppTextStyles.label) }
}

// The agreement row lays out tappable legal links and plain separators in a flow, and plays
// a shake animation when acceptance is missing.

@Composable
fun AuthAgreementRow(
    text: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    testTag: String = "agreement",
    agreementRequired: Boolean = false,
    feedbackVersion: Int = 0,
) {
    // The segments are re-split only when the text changes. For the footer sentence the result is
    // plain text, the terms link, a plain joiner, and the privacy link.
    val textSegments = remember(text) { authAgreementSegments(text) }
    // The first non-blank plain segment becomes the checkbox label and is skipped in the loop
    // below. If every segment is a link or blank this is -1, the label is empty, and every segment
    // is drawn in the loop.
    val firstNonLinkSegmentIndex = textSegments.indexOfFirst { it.link == null && it.text.isNotBlank() }
    val labelText = textSegments.firstOrNull { it.link == null && it.text.isNotBlank() }?.text.orEmpty()
    val interactionsEnabled = enabled
    // rowEnabled keeps normal colors when agreementRequired is set even if enabled is false. Taps
    // still follow interactionsEnabled alone.
    val rowEnabled = enabled || agreementRequired
    // Stays true while unchecked after any feedback request, unlike showError, which turns off
    // when the feedback window ends.
    val showMissingSelectionError = !checked && feedbackVersion > 0
    val errorTextColor = SmjAppColors.stateDanger
    val uriHandler = LocalUriHandler.current
    var showError by remember { mutableStateOf(false) }
    val motionPolicy = LocalAppMotionPolicy.current
    val density = LocalDensity.current
    val offsetDp = remember { Animatable(0f) }
    // The effect restarts, cancelling any running shake, when feedbackVersion, checked or the
    // motion setting changes. Bumping feedbackVersion while unchecked therefore replays the
    // warning.
    LaunchedEffect(feedbackVersion, checked, motionPolicy.transformsEnabled) {
        // Checking the box or having no feedback request clears the error and snaps the row back
        // to its resting position.
        if (checked || feedbackVersion <= 0) {
            showError = false
            offsetDp.snapTo(0f)
            return@LaunchedEffect
        }
        showError = true
        offsetDp.snapTo(0f)
        // Each target offset, in dp, is animated in turn over ShakeSegmentMillis.
        AgreementFeedbackMotion.shakeOffsets(motionPolicy).forEach { targetValue ->
            offsetDp.animateTo(
                targetValue = targetValue,
                animationSpec = tween(AgreementFeedbackMotion.ShakeSegmentMillis, easing = AppEaseOut),
            )
        }
        // Keep the error visible for the rest of the feedback window after the shake.
        delay(
            AgreementFeedbackMotion.DangerVisibleMillis -
                AgreementFeedbackMotion.shakeOffsets(motionPolicy).size * AgreementFeedbackMotion.ShakeSegmentMillis,
        )
        // After the window ends the red styling and the live region turn off, but the semantic
        // error stays while showMissingSelectionError holds.
        showError = false
    }
    FlowRow(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 58.dp)
            .graphicsLayer {
                // The offset is read inside the graphicsLayer block, so each animation frame only
                // moves the drawn layer and does not change layout. The dp value is converted to
                // pixels with the current density.
                translationX = with(density) { offsetDp.value.dp.toPx() }
            }
            .semantics {
                if (showMissingSelectionError) {
                    // The error is attached whenever the box is unchecked after a feedback
                    // request, not only while the visible warning lasts.
                    error("\u8bf7\u5148\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56")
                }
                if (showError) {
                    // An assertive live region asks accessibility services to announce the change
                    // right away, but only during the visible error window.
                    liveRegion = LiveRegionMode.Assertive
                }
            },

    ) {
        // The cluster receives rowEnabled as muted, so a true value gives it the normal secondary
        // label color rather than the faded one.
        AgreementToggleCluster(
            label = labelText,
            checked = checked,
            enabled = interactionsEnabled,
            muted = rowEnabled,
            error = showError,
            onCheckedChange = onCheckedChange,
            testTag = testTag,
            needsAgreement = showMissingSelectionError,
        )
        // Counts plain segments as they are drawn, so each separator gets a unique test tag.
        var separatorCount = 0
        textSegments.forEachIndexed { index, segment ->
            if (index != firstNonLinkSegmentIndex) {
                val linkTarget = segment.link
                // Link segments open their page through the platform URI handler. Their color goes
                // to danger while showError is set, otherwise to link color or faded color
                // depending on rowEnabled.
                if (linkTarget != null) {
                    Text(
                        text = segment.text,
                        color = when {
                            showError -> errorTextColor
                            rowEnabled -> SmjAppColors.textLink
                            else -> SmjAppColors.textTertiary
                        },
                        style = SmjAppTextStyles.caption.copy(fontWeight = OemFontWeights.bold),
                        modifier = Modifier
                            .heightIn(min = SmjAppSizes.touchTarget)
                            .clickable(
                                enabled = interactionsEnabled,
                                role = Role.Button,
                                onClick = { uriHandler.openUri(linkTarget.url) },
                            )
                            .semantics { contentDescription = linkTarget.contentDescription }
                            .testTag("${testTag}_${linkTarget.testTagSuffix}")
                            .padding(top = SmjAppSpacing.space8),
                    )
                } else {
                    val inactiveSeparatorTag = "${testTag}_separator"
                    // The first separator gets the bare tag, for example
                    // agreement_checkbox_separator in the footer; later ones get _1, _2 and so on.
                    val inactiveSeparatorIndex = separatorCount++
                    val separatorTag = if (inactiveSeparatorIndex == 0) {
                        inactiveSeparatorTag
                    } else {
                        "${inactiveSeparatorTag}_$inactiveSeparatorIndex"
                    }
                    // clearAndSetSemantics hides joiner text such as a plain conjunction from
                    // accessibility, leaving the checkbox and the links as the only announced
                    // items.
                    Text(
                        text = segment.text,
                        color = when {
                            showError -> errorTextColor
                            rowEnabled -> SmjAppColors.textSecondary
                            else -> SmjAppColors.textTertiary
                        },
                        style = SmjAppTextStyles.caption,
                        modifier = Modifier
                            .heightIn(min = SmjAppSizes.touchTarget)
                            .clearAndSetSemantics { }
                            .testTag(separatorTag)
                            .padding(top = SmjAppSpacing.space8),
                    )
                }
            }
        }
    }
}

/**
 * A custom round checkbox with its label. The whole row is one toggleable element with the
 * checkbox role, and the children's semantics are cleared so it is announced as a single control.
 */
@Composable
private fun AgreementToggleCluster(
    label: String,
    checked: Boolean,
    enabled: Boolean,
    muted: Boolean,
    error: Boolean,
    needsAgreement: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testTag: String,
) {
    // toggleable passes the inverted value to onCheckedChange; the visual state changes only when
    // the caller feeds back the new checked value.
    Row(
        modifier = Modifier
            .heightIn(min = SmjAppSizes.touchTarget)
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onCheckedChange,
            )
            .semantics(mergeDescendants = false) {
                contentDescription = "同意用户协议和隐私政策"
                // The extra prompt wording is used only when needsAgreement is set and the box is
                // unchecked.
                stateDescription = when {
                    checked -> "已同意"
                    needsAgreement -> "未同意，请先同意"
                    else -> "未同意"
                }
            }
            .testTag(testTag),
        verticalAlignment = Alignment.Top,
    ) {
        // The outer box is sized to the touch target, while the 18 dp circle inside sits at the
        // top, padded down to line up with the label text.
        Box(
            modifier = Modifier
                .size(SmjAppSizes.touchTarget)
                .clearAndSetSemantics { },
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                modifier = Modifier
                    .padding(top = SmjAppSpacing.space8)
                    .size(18.dp)
                    .clip(RoundedCornerShape(SmjAppRadii.full))
                    .background(
                        if (checked) {
                            SmjAppColors.actionPrimary
                        } else {
                            SmjAppColors.backgroundSurface
                        },
                    )
                    .border(
                        width = SmjAppSizes.borderHairline,
                        color = when {
                            checked -> SmjAppColors.actionPrimary
                            error -> SmjAppColors.stateDanger
                            else -> SmjAppColors.borderDefault
                        },
                        shape = RoundedCornerShape(SmjAppRadii.full),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                if (checked) {
                    Icon(
                        imageVector = SmjAppIcons.check,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = SmjAppColors.textOnPrimary,
                    )
                }
            }
        }
        Text(
            text = label,
            modifier = Modifier
                .heightIn(min = SmjAppSizes.touchTarget)
                .clearAndSetSemantics { }
                .padding(
                    start = SmjAppSpacing.space4,
                    top = SmjAppSpacing.space8,
                ),
            color = when {
                error -> SmjAppColors.stateDanger
                muted -> SmjAppColors.textSecondary
                else -> SmjAppColors.textTertiary
            },
            style = SmjAppTextStyles.caption,
        )
    }
}

// Splits the agreement text into plain segments and segments linking to the known agreement pages.
private fun authAgreementSegments(text: String): List<AuthAgreementSegment> {
    val links = listOf(
        AuthAgreementLink("《用户协议》", "https://agreements.example/app/terms.html", "查看用户协议", "terms"),
        AuthAgreementLink("《服务协议》", "https://agreements.example/app/terms.html", "查看服务协议", "terms"),
        AuthAgreementLink("《隐私政策》", "https://agreements.example/app/privacy.html", "查看隐私政策", "privacy")
    )
    var cursor = 0
    val result = mutableListOf<AuthAgreementSegment>()
    // Only the first occurrence of each label is found with indexOf, and the matches are sorted by
    // position, so links appear in text order whatever order the list uses.
    links.mapNotNull { link ->
        val start = text.indexOf(link.label)
        if (start >= 0) start to link else null
    }.sortedBy { it.first }.also { matches ->
        if (matches.isEmpty()) return listOf(AuthAgreementSegment(text))
    }.forEach { (start, link) ->
        if (start > cursor) {
            result += AuthAgreementSegment(text.substring(cursor, start))
        }
        result += AuthAgreementSegment(link.label, link)
        // For the footer text the terms label starts at 6 and is 6 characters long, so the cursor
        // moves to 12. The next plain segment is the single joiner character at 12 before the
        // privacy label.
        cursor = start + link.label.length
    }
    // Any text after the last link becomes a trailing plain segment; the footer sentence ends on a
    // link, so it gets none.
    if (cursor < text.length) {
        result += AuthAgreementSegment(text.substring(cursor))
    }
    return result
}

// Agreement row preset with the user agreement and privacy policy text.
@Composable
fun AuthAgreementFooter(
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    checkboxTestTag: String = "agreement_checkbox",
    highlighted: Boolean = false,
    attentionToken: Int = 0
) {
    // The arguments are positional: highlighted becomes agreementRequired, attentionToken becomes
    // feedbackVersion, and checkboxTestTag becomes the row's test tag prefix.
    AuthAgreementRow(
        "已阅读并同意《用户协议》和《隐私政策》",
        checked,
        enabled,
        onCheckedChange,
        modifier,
        checkboxTestTag,
        highlighted,
        attentionToken
    )
}
