/*
 * Renders platform announcements from PlatformMessagesUiState as a list inside the shared Mine
 * scaffold. Loading is triggered from outside through onRefresh, both on entry and from the
 * toolbar button. The list shows an optional error row, an empty or loading placeholder, and one
 * card per message. Only one card can be expanded at a time; its id is local UI state that is not
 * saved.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.accountcloud.PlatformAnnouncementMessage

/**
 * Platform messages, refreshed once each time the screen enters composition. Opening an unread
 * message shows its body and marks it read through onMarkRead.
 */
@Composable
fun PlatformMessagesScreen(
    padding: PaddingValues,
    state: PlatformMessagesUiState,
    onRefresh: () -> Unit,
    onMarkRead: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Holds a single id, so expanding one card collapses any other. It is not saveable and resets
    // on recreation.
    val expandedId = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { onRefresh() }
    // The refresh action is disabled while either an initial load or a refresh is running, so
    // repeated taps cannot start overlapping requests.
    UnifiedMineScaffold(
        title = "消息",
        padding = padding,
        onBack = onBack,
        actions = {
            TextButton(onClick = onRefresh, enabled = !state.isInitialLoading && !state.isRefreshing) {
                Text("刷新")
            }
        },
    ) {
        // The error row sits above the messages and is shown even when earlier messages are still
        // listed.
        state.errorMessage?.let { message ->
            item { UnifiedFeedbackMessageItem(message).run { invoke() } }
        }
        // While the first load runs with no messages, the placeholder shows a loading title in
        // place of the empty title.
        if (state.messages.isEmpty()) {
            item {
                SmjFeedbackState(
                    title = if (state.isInitialLoading) "正在加载消息…" else "暂无消息",
                    message = "平台公告与活动通知会显示在这里",
                    icon = SmjAppIcons.message,
                )
            }
        }
        state.messages.forEach { message ->
            item(key = message.id) {
                // A tap toggles expansion. onMarkRead is called on every tap while isRead is still
                // false, collapse included, until the state reports the message as read.
                PlatformMessageCard(
                    message = message,
                    expanded = expandedId.value == message.id,
                    onClick = {
                        expandedId.value = if (expandedId.value == message.id) null else message.id
                        if (!message.isRead) onMarkRead(message.id)
                    },
                )
            }
        }
    }
}

/**
 * Draws one message card: a title row with a read or unread chip, then the summary or full body,
 * then the publish time.
 */
@Composable
private fun PlatformMessageCard(
    message: PlatformAnnouncementMessage,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("platform_message_${message.id}"),
        onClick = onClick,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width the chip does not use, so the chip stays at
            // the trailing edge.
            Text(
                message.title,
                modifier = Modifier.weight(1f),
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.cardTitle,
            )
            // Read messages use the tertiary text colour, and unread ones use the orange accent.
            UnifiedStatusChip(
                if (message.isRead) "已读" else "未读",
                if (message.isRead) SmjAppColors.textTertiary else UnifiedPageOrange,
            )
        }
        // Collapsed cards show message.summary; the full body appears only while the card is
        // expanded.
        Text(
            if (expanded) message.body else message.summary,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.body,
        )
        Text(
            formatMembershipDateTime(message.publishedAt),
            color = SmjAppColors.textTertiary,
            style = SmjAppTextStyles.caption,
        )
    }
}
