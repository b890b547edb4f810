/*
 * Maps membership record statuses to Chinese display labels and defines the fixed free-versus-Pro
 * comparison table, grouped into titled sections of feature rows. Every value is literal display
 * text, so changing a limit shown to users means editing these strings.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipRecordStatus

/**
 * The when has no else branch, so it compiles only while it covers every status; adding a status
 * forces a label here.
 */
fun membershipRecordStatusLabel(status: MembershipRecordStatus): String = when (status) {
    MembershipRecordStatus.Active -> "当前有效"
    MembershipRecordStatus.Pending -> "待生效"
    MembershipRecordStatus.Expired -> "已到期"
}

/**
 * Sections and their rows render in list order; in each row the second argument is the free value
 * and the third the Pro value, following the MembershipComparisonRow constructor.
 */
val membershipComparisonSections = listOf(
    MembershipComparisonSection(
        title = "容量与同步",
        rows = listOf(
            MembershipComparisonRow("账本数量", "1 个", "5 个"),
            MembershipComparisonRow("云端商单容量", "10 笔", "不限量"),
            MembershipComparisonRow("云备份", "支持", "支持"),
            MembershipComparisonRow("云同步方式", "无同步", "双向同步、跨设备恢复"),
            MembershipComparisonRow("同步设备", "1 台", "5 台"),
        ),
    ),
    MembershipComparisonSection(
        title = "任务数量",
        rows = listOf(
            MembershipComparisonRow("记录商单数", "50 个", "不限量"),
        ),
    ),
    MembershipComparisonSection(
        title = "统计与数据",
        rows = listOf(
            MembershipComparisonRow("统计能力", "仅当月统计", "月报与趋势"),
            MembershipComparisonRow("回收站", "30 天", "365 天"),
            MembershipComparisonRow("数据导入", "支持", "支持"),
            MembershipComparisonRow("Excel 历史导出", "不支持", "支持"),
        ),
    ),
    MembershipComparisonSection(
        title = "商机权益",
        rows = listOf(
            MembershipComparisonRow("商机报名次数", "每日 3 次", "不限次数"),
        ),
    ),
    MembershipComparisonSection(
        title = "安全锁",
        rows = listOf(
            MembershipComparisonRow("安全锁", "不支持", "支持"),
        ),
    ),
)
