/*
 * Shows the screen that follows login. While the sync state has no restore prompt, it shows a
 * waiting view with a cat image and text. Once a prompt exists, it switches to a centred card that
 * offers to restore the cloud ledger. PostLoginAutoSyncScreen chooses between the two views using
 * only state.restorePrompt. The card reads the ledger name, deal count and backup time from that
 * prompt and passes both button taps back to the caller's callbacks. The screen keeps no state of
 * its own apart from scroll positions, so the view shown always follows the latest state passed
 * in.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.belretix.selfmediastats.R
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The pattern has no year and no seconds, so two backups on the same month-day and minute of
 * different years show the same text.
 */
private val CloudBackupTimeFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm")
/**
 * The zone is fixed rather than taken from the device, so the time shown does not change with the
 * phone's time-zone setting.
 */
private val CloudBackupZone = ZoneId.of("Asia/Shanghai")

/**
 * Builds the caption under the ledger name: the deal count, a separator dot, then the backup time
 * formatted with the fixed zone and pattern. For example, dealCount 3 gives "3 条商单记录 · 最近备份 "
 * followed by month-day and hour:minute. The function is internal rather than private, so other
 * code in the module can produce the same text.
 */
internal fun cloudBackupSummary(prompt: CloudRestorePrompt): String {
    return "${prompt.dealCount} 条商单记录 · 最近备份 ${CloudBackupTimeFormatter.format(prompt.updatedAt.atZone(CloudBackupZone))}"
}

/**
 * Stateless switch. The caller owns the sync state and decides what each callback does; this
 * function only routes them to the card.
 */
@Composable
fun PostLoginAutoSyncScreen(
    state: AccountSyncUiState,
    onUpgradeAndRestore: () -> Unit,
    onSkipRestore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val restorePrompt = state.restorePrompt
    // Any null prompt shows the waiting view. This function has no separate branch for a check
    // that failed or found nothing.
    if (restorePrompt == null) {
        CloudLedgerCheckingContent(modifier = modifier)
    } else {
        val prompt = restorePrompt
        CloudRestoreUpgradeContent(
            prompt = prompt,
            onUpgradeAndRestore = onUpgradeAndRestore,
            onSkipRestore = onSkipRestore,
            modifier = modifier,
        )
    }
}

/**
 * The waiting view has no buttons, so the user cannot act until the state gains a restore prompt.
 */
@Composable
private fun CloudLedgerCheckingContent(
    modifier: Modifier,
) {
    val context = LocalContext.current
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundSurface)
            .statusBarsPadding()
            .navigationBarsPadding()
            .testTag("post_login_cloud_check"),
    ) {
        // The minimum height equal to the box's maxHeight lets the centred arrangement fill the
        // screen when the content fits. The vertical scroll still lets taller content, such as
        // large fonts on a short screen, be reached.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = maxHeight)
                .verticalScroll(rememberScrollState())
                .padding(SmjAppSpacing.space32),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space20, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "登录成功",
                color = SmjAppColors.actionPrimary,
                style = SmjAppTextStyles.label,
            )
            // The poster drawable serves as both placeholder and error image, so a still picture
            // shows while the animated resource loads or if it fails. Crossfade is off, so the
            // poster is swapped out directly rather than faded.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(R.drawable.ip_cat_cloud_ledger_search_image2)
                    .crossfade(false)
                    .build(),
                contentDescription = "猫咪正在用放大镜检查云端账本",
                modifier = Modifier
                    .size(176.dp)
                    .testTag("post_login_cloud_check_animation"),
                placeholder = painterResource(R.drawable.ip_cat_cloud_ledger_search_poster),
                error = painterResource(R.drawable.ip_cat_cloud_ledger_search_poster),
                contentScale = ContentScale.Fit,
            )
            Text(
                text = "正在检查云端账本",
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.cardTitle,
            )
            Text(
                text = "正在确认这个账号是否已有账本与数据，请稍候…",
                color = SmjAppColors.textSecondary,
                textAlign = TextAlign.Center,
                style = SmjAppTextStyles.body,
            )
        }
    }
}

/**
 * Uses the same fill-and-scroll layout as the waiting view, but on the app background with a
 * raised surface card. The prompt_restore test tag on the box marks that the prompt branch was
 * taken.
 */
@Composable
private fun CloudRestoreUpgradeContent(
    prompt: CloudRestorePrompt,
    onUpgradeAndRestore: () -> Unit,
    onSkipRestore: () -> Unit,
    modifier: Modifier,
) {
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .statusBarsPadding()
            .navigationBarsPadding()
            .testTag("post_login_restore_prompt"),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = maxHeight)
                .verticalScroll(rememberScrollState())
                .padding(SmjAppSpacing.space24),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The card fills the width on narrow screens but never grows past 342 dp on wide ones,
            // because the width cap is applied before fillMaxWidth.
            Surface(
                modifier = Modifier
                    .widthIn(max = 342.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(SmjAppRadii.hero),
                color = SmjAppColors.backgroundSurface,
                border = BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderSubtle),
                shadowElevation = SmjAppElevations.modal,
            ) {
                CloudRestoreUpgradeSurfaceContent(
                    prompt = prompt,
                    onUpgradeAndRestore = onUpgradeAndRestore,
                    onSkipRestore = onSkipRestore,
                )
            }
        }
    }
}

/**
 * The restore offer inside the card: the cloud ledger's name and backup summary, the upgrade
 * message, then the upgrade button above the decline button.
 */
@Composable
private fun CloudRestoreUpgradeSurfaceContent(
    prompt: CloudRestorePrompt,
    onUpgradeAndRestore: () -> Unit,
    onSkipRestore: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(vertical = SmjAppSpacing.space20),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = prompt.ledgerName,
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space16),
            color = SmjAppColors.textPrimary,
            textAlign = TextAlign.Center,
            style = SmjAppTextStyles.cardTitle,
        )
        // The test tag on this caption lets tests check the exact count and time text produced by
        // cloudBackupSummary.
        Text(
            text = cloudBackupSummary(prompt),
            modifier = Modifier
                .padding(horizontal = SmjAppSpacing.space16)
                .testTag("post_login_restore_summary"),
            color = SmjAppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = SmjAppTextStyles.caption,
        )
        `ComposableSingletons$PostLoginAutoSyncScreenKt`.restoreUpgradeMessage()
        // The primary button and the text button below call back separately, and neither clears
        // the prompt here. Leaving the screen depends on the caller changing the state.
        Button(
            onClick = onUpgradeAndRestore,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space16)
                .testTag("post_login_restore_upgrade"),
            content = `ComposableSingletons$PostLoginAutoSyncScreenKt`.upgradeAndRestoreLabel,
        )
        // Declining uses a lower-emphasis text button at the same width, so the upgrade path
        // remains the visual default.
        TextButton(
            onClick = onSkipRestore,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space16)
                .testTag("post_login_restore_skip"),
            content = `ComposableSingletons$PostLoginAutoSyncScreenKt`.declineRestoreLabel,
        )
    }
}
