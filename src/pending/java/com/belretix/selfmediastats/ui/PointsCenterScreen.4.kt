/*
 * Supplies display data for a points center screen. It totals asset values across accounts, holds
 * the fixed rule texts, maps task codes to short chip labels and turns a task's progress text into
 * a bar fraction. The helpers share no state and can be called in any order.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsProduct
import com.belretix.selfmediastats.points.PointsTask

/**
 * Adds up assetValue over every project of every account in kolAccounts. With no accounts or no
 * projects, the total is 0.
 */
private fun AssetSummary.totalAssetValue(): Int =
    kolAccounts
        .flatMap { it.projects }
        .sumOf { it.assetValue }

private data class PointsRuleInfo(
    val label: String,
    val text: String
)

/**
 * These labels reuse the chip labels that pointsChipLabel returns, except the last entry, which
 * has no matching task code.
 */
private fun pointsRuleInfoItems(): List<PointsRuleInfo> =
    listOf(
        PointsRuleInfo("每日签到", "自然日一次，当前版本固定 +1 分。"),
        PointsRuleInfo(
            "每日资产",
            "基于当日最高资产自然晋档；降档仅展示。奖励封顶 100 分/日，开放项重置成功后另外结算。"
        ),
        PointsRuleInfo("账户关联", "每账户限第一个项目，一次性 +2 分。本期暂未接入。"),
        PointsRuleInfo("完善资料", "昵称、头像与运营城市齐全时奖励一次。当前未设置城市，暂未完成。"),
        PointsRuleInfo("手动录入", "保存手动录入链接项目后奖励一次，不含手动添加账户。"),
        PointsRuleInfo("交易订单", "列表首次录入日期大于 1 后触发，一次性 +5 分。"),
        PointsRuleInfo("互动组成", "智能分类为互动、自然访问或未分类，单季首次达到 50% 后奖励一次。"),
        PointsRuleInfo("数据运营", "有极速同步历史的账户分运营城市结算，每城首达奖 +3，每城每周封顶 +5。"),
        PointsRuleInfo("邀请入驻", "邀请码支持 1-4 次入驻，该码失效后双方奖励 +10 平摊。"),
        PointsRuleInfo("每周签到", "自然周一次，连续 3/5/7 次（+2）/15 次（+5）无论签到还是补签都会重结算。"),
        PointsRuleInfo("补签规则", "周签到海报分享成功后才能补签；月奖励不按日历月重置。")
    )

/**
 * Several codes collapse to one label. Any unknown code falls back to the task's own name.
 */
private fun pointsChipLabel(code: String, name: String): String = when (code) {
    "daily_signin" -> "每日签到"
    "weekly_signin", "weekly_signin_60d" -> "每周签到"
    "asset_daily", "asset_growth" -> "每日资产"
    "account_link" -> "账户关联"
    "validate_entities" -> "数据运营"
    "aggregate_interaction" -> "互动组成"
    "manual_entry" -> "手动录入"
    "order_record" -> "交易订单"
    "profile_complete" -> "完善资料"
    "invite_onboard" -> "邀请入驻"
    else -> name
}

private fun pointsChipProgress(task: PointsTask): Float? {
    // Only these codes get a progress fraction. every_60_days has no chip label, so it keeps its
    // name.
    if (task.code !in setOf("daily_signin", "weekly_signin", "weekly_signin_60d", "every_60_days")) {
        return null
    }
    // Takes the first "a/b" pair and allows spaces, so "3 / 7" gives 3 and 7. Text without such a
    // pair yields null.
    val match = Regex("""(\d+)\s*/\s*(\d+)""").find(task.progressText) ?: return null
    val current = match.groupValues[1].toIntOrNull() ?: return null
    // A zero target, or digits too long for an Int, yields null instead of dividing.
    val target = match.groupValues[2].toIntOrNull()?.takeIf { it > 0 } ?: return null
    // The result is clamped, so "9/7" gives 1.0 and "3/7" gives about 0.43.
    return (current.toFloat() / target.toFloat()).coerceIn(0f, 1f)
}
