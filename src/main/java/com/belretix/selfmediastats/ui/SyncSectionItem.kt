/*
 * Renders the sync content section as a lazy-list item: one row shows the live sync value from the
 * given presentation and colour, and three others show fixed account-bound labels.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SyncSectionItem(
    private val syncPresentation: AccountSyncStatusPresentation,
    private val syncValueColor: Color
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        UnifiedMineSection(
            title = "同步内容",
            subtitle = "自动同步，无需重复操作"
        ) {
            // This is the only row without a tint argument, so it uses UnifiedMineRow's default
            // tint, and the only one whose value changes with sync progress.
            UnifiedMineRow(
                icon = SmjAppIcons.success,
                title = "商单记录",
                subtitle = "新增和修改自动进入同步队列",
                value = syncPresentation.value,
                valueColor = syncValueColor
            )
            UnifiedMineRow(
                icon = SmjAppIcons.insights,
                title = "积分记录",
                subtitle = "打卡与任务积分同步到账户",
                tint = Color(0xFF6D5CF6),
                value = "随账号",
                valueColor = Color(0xFF65748B)
            )
            // Shares the success icon with the first row but sets its own tint.
            UnifiedMineRow(
                icon = SmjAppIcons.success,
                title = "会员权益",
                subtitle = "当前方案和兑换记录",
                tint = Color(0xFF18A957),
                value = "随账号",
                valueColor = Color(0xFF65748B)
            )
            // Last row of the section
            UnifiedMineRow(
                icon = SmjAppIcons.settings,
                title = "反馈记录",
                subtitle = "提交结果跟随账号保存",
                tint = Color(0xFFF97316),
                value = "随账号",
                valueColor = Color(0xFF65748B),
                showDivider = false
            )
        }
    }
}
