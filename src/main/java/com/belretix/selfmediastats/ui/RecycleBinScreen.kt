/*
 * Lists the trashed deals under a note on how long they are kept. Each deal can be restored or
 * deleted for good, and the whole trash can be emptied. Two remembered values decide which dialog
 * is drawn after the scaffold: the deal waiting for a permanent-delete confirmation, and a flag
 * for the empty-trash confirmation. The destructive callbacks run only from those dialogs. Rows
 * are built by RecycleBinItemContent from the list index, and RecycleBinDealRow draws one deal
 * with its own restore and delete buttons.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.belretix.selfmediastats.data.Deal
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Formats the deletion day as year, month and day. A DateTimeFormatter is immutable, so one shared
 * instance serves every row.
 */
private val recycleBinDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

/**
 * Deals in the trash, in the order the caller gives. Each can be restored or deleted
 * for good; emptying the trash and each permanent delete are confirmed first.
 */
@Composable
fun RecycleBinScreen(
    trashDeals: List<Deal>,
    retentionDays: Int,
    padding: PaddingValues,
    onBack: () -> Unit,
    onRestore: (Deal) -> Unit,
    onDeletePermanently: (Deal) -> Unit,
    onEmptyTrash: () -> Unit,
) {
    // The deal whose permanent delete is waiting for confirmation; null means no dialog. Plain
    // remember keeps it across recompositions but not across activity recreation.
    val pendingDelete = remember { mutableStateOf<Deal?>(null) }
    // True while the empty-trash confirmation is open.
    val confirmEmpty = remember { mutableStateOf(false) }

    // The empty action is offered only when there is something to empty; null leaves the top bar
    // with no actions.
    UnifiedMineScaffold(
        title = "回收站",
        padding = padding,
        onBack = onBack,
        actions = if (trashDeals.isNotEmpty()) {
            {
                // Tapping only opens the confirmation; nothing is deleted until its danger button
                // is pressed.
                TextButton(
                    onClick = { confirmEmpty.value = true },
                    modifier = Modifier.testTag("recycle_bin_empty"),
                ) { Text("清空", color = unifiedDanger) }
            }
        } else {
            null
        },
    ) {
        // The retention note is the first item in both the empty and the filled list.
        item {
            Text(
                text = "删除的商单会在回收站保留 $retentionDays 天，之后自动清除。",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.caption,
            )
        }
        if (trashDeals.isEmpty()) {
            item {
                UnifiedEmptyState(
                    iconText = "∅",
                    title = "回收站是空的",
                    body = "删除的商单会先放在这里，可随时恢复。",
                    density = UnifiedEmptyStateDensity.Prominent,
                )
            }
        } else {
            // Items are keyed by projectUuid so row state follows its deal when the list changes.
            // Lazy list keys must be unique, so projectUuid must not repeat within trashDeals. A
            // row's delete only records the deal, which opens the confirmation below.
            items(
                count = trashDeals.size,
                key = { index -> trashDeals[index].projectUuid },
                itemContent = { index ->
                    RecycleBinItemContent(
                        trashDeals,
                        onRestore,
                        onPermanentDelete = { deal -> pendingDelete.value = deal },
                    )(this, index)
                },
            )
        }
    }

    pendingDelete.value?.let { deal ->
        GlassDialogScaffold(
            title = "永久删除商单",
            subtitle = sketchDealTitle(deal),
            onDismiss = { pendingDelete.value = null },
            actions = {
                GlassDialogTextAction("取消") { pendingDelete.value = null }
                GlassDialogDangerButton("永久删除") {
                    // The dialog state is cleared before the callback, so the dialog closes
                    // whatever onDeletePermanently leads to; the deal captured by let stays
                    // usable.
                    pendingDelete.value = null
                    onDeletePermanently(deal)
                }
            },
        ) {
            GlassDialogNote("永久删除后无法找回。")
        }
    }
    if (confirmEmpty.value) {
        // The count is read when the dialog is composed, so it follows the list if it changes
        // while the dialog is open.
        GlassDialogScaffold(
            title = "清空回收站",
            subtitle = "共 ${trashDeals.size} 个商单",
            onDismiss = { confirmEmpty.value = false },
            actions = {
                GlassDialogTextAction("取消") { confirmEmpty.value = false }
                GlassDialogDangerButton("清空") {
                    confirmEmpty.value = false
                    onEmptyTrash()
                }
            },
        ) {
            GlassDialogNote("回收站中的商单将被永久删除，无法找回。")
        }
    }
}

/**
 * One trashed deal: its title, amount and the day it was deleted, with restore and delete actions.
 */
@Composable
internal fun RecycleBinDealRow(
    deal: Deal,
    onRestore: () -> Unit,
    onPermanentDelete: () -> Unit,
) {
    // The test tag carries the projectUuid, so a test can find one deal's row.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("recycle_bin_item_${deal.projectUuid}"),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
    ) {
        Row(
            modifier = Modifier.padding(SmjAppSpacing.space16),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            // Weight 1 gives the texts whatever width the two buttons leave. The title is cut to
            // one line with an ellipsis.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
            ) {
                Text(
                    text = sketchDealTitle(deal),
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.cardTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Parts are joined with a middle dot and any null part is dropped, so a deal
                // without trashedAt shows only the amount. The deletion moment is shown as a day
                // in the device's default time zone.
                Text(
                    text = listOfNotNull(
                        projectMoney(deal.amount),
                        deal.trashedAt?.let { "删除于 " + recycleBinDateFormatter.format(it.atZone(ZoneId.systemDefault())) },
                    ).joinToString(" · "),
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
            }
            // Restore acts at once; only the permanent delete goes through the parent's
            // confirmation.
            TextButton(onClick = onRestore) { Text("恢复", color = SmjAppColors.actionPrimary) }
            TextButton(onClick = onPermanentDelete) { Text("永久删除", color = unifiedDanger) }
        }
    }
}
