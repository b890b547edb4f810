package com.belretix.selfmediastats.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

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
    val textSegments = remember(text) { authAgreementSegments(text) }
    // The first plain, non-blank segment becomes the toggle's label and is skipped in the loop
    // below. With none, this is -1, every segment renders and the label is empty.
    val firstNonLinkSegmentIndex = textSegments.indexOfFirst { it.link == null && it.text.isNotBlank() }
    val labelText = textSegments.firstOrNull { it.link == null && it.text.isNotBlank() }?.text.orEmpty()
    val interactionsEnabled = enabled
    // A required agreement keeps the row in its enabled colours even when disabled, but clicks
    // still follow `enabled` alone.
    val rowEnabled = enabled || agreementRequired
    // Unlike `showError`, this stays set after the shake window ends, until the box is checked or
    // `feedbackVersion` returns to zero or below.
    val showMissingSelectionError = !checked && feedbackVersion > 0
    val errorTextColor = SmjAppColors.stateDanger
    val uriHandler = LocalUriHandler.current
    var showError by remember { mutableStateOf(false) }
    val motionPolicy = LocalAppMotionPolicy.current
    val density = LocalDensity.current
    val offsetDp = remember { Animatable(0f) }
    // Each bump of `feedbackVersion` restarts the effect and replays the shake. Checking the box
    // cancels it and resets the row.
    LaunchedEffect(feedbackVersion, checked, motionPolicy.transformsEnabled) {
        if (checked || feedbackVersion <= 0) {
            showError = false
            offsetDp.snapTo(0f)
            return@LaunchedEffect
        }
        showError = true
        // Starting from rest keeps a restarted shake from resuming mid-swing.
        offsetDp.snapTo(0f)
        AgreementFeedbackMotion.shakeOffsets(motionPolicy).forEach { targetValue ->
            offsetDp.animateTo(
                targetValue = targetValue,
                animationSpec = tween(60, easing = AppEaseOut),
            )
        }
        // Keep the error visible for the rest of the feedback window after the shake.
        delay(1200L - AgreementFeedbackMotion.shakeOffsets(motionPolicy).size * 60)
        showError = false
    }
    FlowRow(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 58.dp)
            .graphicsLayer {
                // The offset is read inside the layer block, so each animation frame only updates
                // the layer rather than recomposing the row.
                translationX = with(density) { offsetDp.value.dp.toPx() }
            }
            .semantics {
                if (showMissingSelectionError) {
                    error("\u8bf7\u5148\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56")
                }
                // The assertive live region exists only during the feedback window, so the
                // announcement is tied to each shake.
                if (showError) {
                    liveRegion = LiveRegionMode.Assertive
                }
            },

    ) {
        AgreementToggleCluster(
            label = labelText,
            checked = checked,
            enabled = interactionsEnabled,
            visuallyEnabled = rowEnabled,
            showError = showError,
            onCheckedChange = onCheckedChange,
            testTag = testTag,
            agreementRequired = showMissingSelectionError,
        )
        // The first separator's tag is "agreement_separator", then "agreement_separator_1" and so
        // on. The count restarts on every composition.
        var separatorCount = 0
        textSegments.forEachIndexed { index, segment ->
            if (index != firstNonLinkSegmentIndex) {
                val linkTarget = segment.link
                if (linkTarget != null) {
                    Text(
                        text = segment.text,
                        color = when {
                            // The error colour overrides both the enabled and disabled colours.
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
                    val inactiveSeparatorIndex = separatorCount++
                    val separatorTag = if (inactiveSeparatorIndex == 0) {
                        inactiveSeparatorTag
                    } else {
                        "${inactiveSeparatorTag}_$inactiveSeparatorIndex"
                    }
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
