package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

data class PointsRuleSection(
    val title: String,
    val items: List<String>
)

/**
 * The texts here are display-only and must be kept in step by hand. The daily totals equal the
 * day-7 base of 7 plus the bonus: 7+5=12, 7+10=17, 7+15=22, 7+20=27.
 */
fun pointsRuleSections(): List<PointsRuleSection> = listOf(
    PointsRuleSection(
        title = "签到基础积分",
        items = listOf(
            "每个连续签到周期为 28 天。",
            "每 7 天基础积分按 1 / 2 / 3 / 4 / 5 / 6 / 7 分递增；第 8、15、22 天重新从 1 分起。",
            "当天完成签到后，积分先进入“待领取”，领取后才计入可用余额。",
            "中断签到后，下次从连续第 1 天重新计算；已获得积分不受影响。"
        )
    ),
    PointsRuleSection(
        title = "连续签到奖励",
        items = listOf(
            "连续第 7 / 14 / 21 / 28 天，额外奖励 5 / 10 / 15 / 20 分。",
            "当日合计：第 7 天 12 分、第 14 天 17 分、第 21 天 22 分、第 28 天 27 分。",
            "满 28 天后进入新一轮，基础积分从 1 分重新开始。"
        )
    ),
    PointsRuleSection(
        title = "任务积分",
        items = listOf(
            "新手任务：完善个人信息 +10 分，仅可领取 1 次。",
            "每日任务：签到按当日规则计分；创建有效商单每次 +1 分，每日最多 3 分。",
            "标记“自动发放”的任务完成后直接入账；显示“领取”的任务需手动领取。",
            "未满足条件或已领取的任务不可再次领取。"
        )
    ),
    PointsRuleSection(
        title = "领取与可用余额",
        items = listOf(
            "“待领取”不计入可用余额，不能用于积分兑换。",
            "每日任务按自然日限制领取；一次性任务领取后显示为已完成。",
            "重复点击或网络重试不会重复发放；最终结果以积分明细为准。",
            "领取成功后，余额与积分明细同步更新。"
        )
    ),
    PointsRuleSection(
        title = "积分兑换",
        items = listOf(
            "Pro 会员 30 天：150 分；每 30 天最多兑换 1 次，已有会员兑换后顺延到期日。",
            "余额不足时不可兑换；兑换成功后立即扣除相应积分。",
            "积分不可转让；虚拟权益一经兑换不支持退换。",
            "商品、价格和可兑换状态以积分商城实时展示为准。"
        )
    ),
    PointsRuleSection(
        title = "积分明细与有效期",
        items = listOf(
            "明细按时间倒序展示积分来源、收入或支出、领取方式及变动后余额。",
            "存在有效期的积分会在明细中标注，到期提醒以页面展示为准。",
            "若余额与明细短暂不一致，以刷新后的服务端结果为准。"
        )
    )
)

@Composable
private fun PointsRulesDialog(onDismiss: () -> Unit) {
    // Skipping the partial state makes the sheet open straight to full height instead of stopping
    // halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // With no drag handle, the sheet closes via the scrim, back press, swipe or the button. All of
    // these end in onDismiss, so the caller owns the visibility state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = SmjAppRadii.sheet,
            topEnd = SmjAppRadii.sheet
        ),
        containerColor = SmjAppColors.backgroundSurface,
        scrimColor = SmjAppColors.textPrimary.copy(alpha = 0.58f),
        dragHandle = null
    ) {
        // Caps the sheet at 91% of the available height so some scrim stays visible above it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.91f)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp)
                    .padding(horizontal = SmjAppSpacing.space20),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "积分规则",
                    style = SmjAppTextStyles.pageTitle,
                    color = SmjAppColors.textPrimary
                )
                Text(
                    text = "签到、任务、领取、兑换与明细说明",
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textSecondary
                )
            }
            // weight(1f) gives the list only the height left after the fixed 88dp header and the
            // button. The list scrolls inside that space while the button stays pinned at the
            // bottom.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(color = SmjAppColors.backgroundApp),
                contentPadding = PaddingValues(
                    start = SmjAppSpacing.space20,
                    top = SmjAppSpacing.space16,
                    end = SmjAppSpacing.space20,
                    bottom = SmjAppSpacing.space16
                ),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)
            ) {
                for (section in pointsRuleSections()) {
                    // Titles double as LazyColumn item keys, so every section title must stay
                    // unique; a duplicate key makes Compose throw when the list is laid out.
                    item(key = section.title) {
                        pointsRuleSectionCard(section)
                    }
                }
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = SmjAppColors.backgroundSurface
            ) {
                // Acknowledging closes the sheet the same way a dismiss request does.
                smjFullWidthPrimaryButton(
                    text = "了解",
                    onClick = onDismiss
                )
            }
        }
    }
}
