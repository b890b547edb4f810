package com.belretix.selfmediastats.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.update.ServerUpdateInfo
import com.belretix.selfmediastats.update.ServerUpdateState

@Composable
fun UnifiedUpdateScreen(
    padding: PaddingValues,
    updateState: ServerUpdateState,
    onBack: () -> Unit,
    onCheck: () -> Unit,
    onDownload: (ServerUpdateInfo) -> Unit
) {
    // Only an available update can be downloaded; the hero also shows a download in progress.
    val availableInfo = (updateState as? ServerUpdateState.Available)?.info
    // During a download the hero and changelog still show the release being fetched, but the
    // download button is not offered.
    val info = availableInfo
        ?: (updateState as? ServerUpdateState.Downloading)?.info
    val visualState = remember(updateState) { updateVisualState(updateState) }
    val motionPolicy = LocalAppMotionPolicy.current
    // The item builder is rebuilt only when one of these keys changes, so every value it reads
    // must be listed here.
    val updateItems: LazyListScope.() -> Unit =
        remember(visualState, info, availableInfo, onDownload, onCheck, motionPolicy) {
            {
                item { UnifiedUpdateHero(visualState, info) }
                item { Spacer(Modifier.height(4.dp)) }
                // The changelog section is skipped when there is no release info or its text is
                // blank.
                if (info != null && !info.changelog.isBlank()) {
                    item {
                        UnifiedMineSection("更新内容") {
                            Text(
                                info.changelog,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        SmjAppSecondaryButton(
                            text = "再次检查",
                            onClick = onCheck,
                            enabled = visualState != UpdateVisualState.Checking,
                            leadingIcon = { UpdateSyncIcon(visualState == UpdateVisualState.Checking) },
                            modifier = Modifier.weight(1f)
                        )
                        // Leaving the item lambda early drops the primary button whenever no
                        // update is in the Available state, such as during a download. The check
                        // button then fills the row alone through its weight.
                        val primaryInfo = availableInfo ?: return@item
                        SmjAppPrimaryButton(
                            text = "立即更新",
                            onClick = { onDownload(primaryInfo) },
                            enabled = visualState != UpdateVisualState.Downloading,
                            leadingIcon = { Icon(Icons.Rounded.SystemUpdate, contentDescription = null) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }
    UnifiedMineScaffold(title = "检查更新", padding = padding, onBack = onBack, content = updateItems)
}

@Composable
private fun UnifiedUpdateHero(state: UpdateVisualState, info: ServerUpdateInfo?) {
    val motionPolicy = LocalAppMotionPolicy.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        colors = CardDefaults.cardColors(containerColor = SmjAppColors.backgroundSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = SmjAppElevations.contentSurface)
    ) {
        Column(
            modifier = Modifier
                .padding(20.dp)
                .then(if (motionPolicy.transformsEnabled) Modifier.animateContentSize() else Modifier),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            UpdateSyncIcon(state == UpdateVisualState.Checking)
        }
    }
}

@Composable
private fun UpdateSyncIcon(checking: Boolean) {
    val motionPolicy = LocalAppMotionPolicy.current
    // The infinite transition is created only while checking with transforms enabled. Otherwise
    // the icon stays at 0 degrees.
    val rotation = if (checking && motionPolicy.transformsEnabled) {
        val transition = rememberInfiniteTransition(label = "UpdateCheckingRotation")
        val angle by transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(700, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "UpdateCheckingRotationValue"
        )
        angle
    } else {
        0f
    }
    Icon(
        SmjAppIcons.sync,
        contentDescription = null,
        modifier = Modifier.graphicsLayer { rotationZ = rotation },
        tint = unifiedAppPrimary
    )
}

private fun maskedUnifiedPhone(phone: String): String {
    val trimmed = phone.trim()
    // Input of 7 or more characters keeps the first 3 and last 4 around "****", so "13812345678"
    // becomes "138****5678". Shorter input is returned trimmed and unmasked.
    return if (trimmed.length >= 7) trimmed.take(3) + "****" + trimmed.takeLast(4) else trimmed
}
