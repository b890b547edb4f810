/*
 * Shows a modal dialog announcing a newly earned creative badge and animates its entrance. The
 * public composable keeps two Animatables keyed on the badge id. It runs the entrance in a
 * LaunchedEffect and applies the animated values through a graphicsLayer on the Surface, while the
 * private body lays out the text and button. Dismissing the dialog and pressing the button both
 * call the same onAcknowledge, so the caller decides when the dialog leaves composition.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@Composable
fun CreativeBadgeAcquisitionDialog(
    acquisition: CreativeBadgeAcquisition,
    onAcknowledge: () -> Unit,
) {
    val motionPolicy = LocalAppMotionPolicy.current
    val motionSpec = creativeBadgeAcquisitionMotionSpec(motionPolicy)
    // Keyed on the badge id so a different acquisition gets fresh animation state instead of
    // keeping the previous badge's scale.
    val badgeScale = remember(acquisition.badge.id) { Animatable(motionSpec.initialScale) }
    val contentAlpha = remember(acquisition.badge.id) { Animatable(0f) }
    // The effect restarts when the badge or the motion spec changes, and snapping both values
    // first makes every restart begin from the initial state rather than mid-animation.
    LaunchedEffect(acquisition.badge.id, motionSpec) {
        badgeScale.snapTo(motionSpec.initialScale)
        contentAlpha.snapTo(0f)
        // Fade the content in while the badge scales up.
        coroutineScope {
            launch {
                contentAlpha.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(
                        durationMillis = motionSpec.enterMillis,
                        easing = AppEaseOut,
                    ),
                )
            }
            launch {
                // With transforms disabled the scale jumps straight to 1, but the alpha fade in
                // the sibling launch still runs over enterMillis.
                if (!motionSpec.transformsEnabled) {
                    badgeScale.snapTo(1f)
                    return@launch
                }
                // The scale runs in two phases: a tween to overshootScale over the same duration
                // as the fade, then a spring with dampingRatio 1 that settles back to 1 without
                // bouncing.
                badgeScale.animateTo(
                    targetValue = motionSpec.overshootScale,
                    animationSpec = tween(
                        durationMillis = motionSpec.enterMillis,
                        easing = AppEaseOut,
                    ),
                )
                badgeScale.animateTo(
                    targetValue = 1f,
                    animationSpec = spring(
                        dampingRatio = 1f,
                        stiffness = 1500f,
                    ),
                )
            }
        }
    }

    Dialog(
        onDismissRequest = onAcknowledge,
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer {
                    alpha = contentAlpha.value
                    scaleX = badgeScale.value
                    scaleY = badgeScale.value
                }
                .testTag("creative_badge_acquisition_dialog"),
            shape = RoundedCornerShape(SmjAppRadii.hero),
            color = SmjAppColors.backgroundSurface,
            shadowElevation = SmjAppElevations.modal,
            border = BorderStroke(
                width = SmjAppSizes.borderHairline,
                color = SmjAppColors.borderSubtle,
            ),
        ) {
            CreativeBadgeAcquisitionDialogBody(
                acquisition = acquisition,
                onAcknowledge = onAcknowledge,
            )
        }
    }
}

// The badge just earned, its date or progress, and the acknowledge action.
@Composable
private fun CreativeBadgeAcquisitionDialogBody(
    acquisition: CreativeBadgeAcquisition,
    onAcknowledge: () -> Unit,
) {
    val badge = acquisition.badge
    Column(
        modifier = Modifier.padding(SmjAppSpacing.space24),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
    ) {
        Text("获得新徽章", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
        Text(badge.title, style = SmjAppTextStyles.pageTitle, color = SmjAppColors.textPrimary)
        // When earnedOn is non-null, the earned date is shown with a suffix; when it is null,
        // progressLabel is shown instead.
        Text(
            badge.earnedOn?.let { "$it 获得" } ?: badge.progressLabel,
            style = SmjAppTextStyles.body,
            color = SmjAppColors.textSecondary,
        )
        Button(
            onClick = onAcknowledge,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
        ) {
            Text("知道了")
        }
    }
}
