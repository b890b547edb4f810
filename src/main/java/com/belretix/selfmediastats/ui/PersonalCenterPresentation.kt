/*
 * Turns login, sync, membership, usage counts and update state into one immutable view model for
 * the personal center screen. buildPersonalCenterPresentation chooses each status text by testing
 * conditions in priority order, with the logged-out case checked first in every choice. It formats
 * membership expiry through the shared zone and formatters below. personalMembershipExpiryLabel
 * later reparses the membershipStatus string built here, so both must agree on the "·" separator
 * and the "至 " prefix.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.update.ServerUpdateState
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

data class PersonalCenterPresentation(
    val loggedIn: Boolean,
    val displayName: String,
    val avatarUri: String,
    val accountStatus: String,
    val membershipStatus: String,
    val membershipBadge: String,
    val hasClaimablePoints: Boolean,
    val checkedInToday: Boolean,
    val checkInLabel: String,
    val metrics: List<PersonalCenterMetric>,
    val benefit: PersonalCenterBenefit,
    val quickActions: List<PersonalCenterQuickAction>,
    val creatorDataActions: List<PersonalCenterListAction>,
    val securitySupportActions: List<PersonalCenterListAction>,
    val updateValue: String?
)


/**
 * Fixed zone so expiry labels do not depend on the device time zone; an instant at 16:00 UTC
 * already falls on the next calendar day here, eight hours ahead.
 */
private val membershipZone = ZoneId.of("Asia/Shanghai")
private val membershipDateFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
private val membershipDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")

internal fun membershipDateLabel(expiresAt: Instant): String =
    membershipDateFormatter.format(expiresAt.atZone(membershipZone))

internal fun membershipDateTimeLabel(expiresAt: Instant): String =
    membershipDateTimeFormatter.format(expiresAt.atZone(membershipZone))

/** 「我的」会员有效期标签：未登录时显示本地数据，否则取会员状态中「·」之后的部分。 */
internal fun personalMembershipExpiryLabel(presentation: PersonalCenterPresentation): String {
    if (!presentation.loggedIn) return "本地数据"
    /**
     * Passing the whole status as the fallback keeps it intact when it has no "·". For example,
     * "Pro 会员 · 至 X" gives rest "至 X", which becomes "有效期至 X", while "免费会员 · 长期有效" gives "长期有效".
     */
    return presentation.membershipStatus.substringAfter("·", presentation.membershipStatus).trim().let { rest ->
        when {
            rest.startsWith("至 ") -> "有效期$rest"
            rest == "长期有效" -> "长期有效"
            else -> rest
        }
    }
}

internal fun buildPersonalCenterPresentation(
    loggedIn: Boolean,
    displayName: String,
    avatarUri: String,
    syncState: AccountSyncUiState,
    checkInDays: Int,
    usageDays: Int,
    dealCount: Int,
    isPro: Boolean,
    checkedInToday: Boolean,
    showCreatorAccounts: Boolean,
    updateState: ServerUpdateState,
    membershipExpiresAt: Instant? = null,
    hasClaimablePoints: Boolean = false,
): PersonalCenterPresentation {
    // Busy is tested before a pending dialog, so a sync in progress hides any pending item.
    val syncStatus = when {
        !loggedIn -> "未登录 · 数据仅保存在本机"
        syncState.isBusy -> "已登录 · 正在同步"
        syncState.dialog != null -> "已登录 · 同步有待处理项"
        else -> "已登录 · 云同步已开启"
    }
    val memberBenefit = when {
        !loggedIn -> PersonalCenterBenefit("创作者工具", "登录后开启云同步", "去登录")
        isPro -> {
            // A null expiry is treated as having no end date, so it is shown as long-term.
            val proStatus = membershipExpiresAt
                ?.let { "有效期至 ${membershipDateLabel(it)}" }
                ?: "Pro 权益 · 长期有效"
            PersonalCenterBenefit("Creator Pro", proStatus, "查看权益")
        }
        else -> PersonalCenterBenefit("Creator Free", "基础权益 · 长期有效", "升级权益")
    }
    val membershipStatus = when {
        !loggedIn -> "本地数据"
        // Pro with an expiry gets the dated "至 " form that personalMembershipExpiryLabel looks
        // for, and Pro without one falls through to the next branch.
        isPro && membershipExpiresAt != null ->
            "Pro 会员 · 至 ${membershipDateLabel(membershipExpiresAt)}"
        isPro -> "Pro 会员 · 长期有效"
        else -> "免费会员 · 长期有效"
    }
    return PersonalCenterPresentation(
        loggedIn = loggedIn,
        displayName = if (loggedIn) displayName.trim().ifEmpty { "已登录账号" } else "未登录用户",
        avatarUri = if (loggedIn) avatarUri else "",
        accountStatus = syncStatus,
        membershipStatus = membershipStatus,
        membershipBadge = if (!loggedIn) "本地" else if (isPro) "PRO" else "FREE",
        hasClaimablePoints = hasClaimablePoints,
        checkedInToday = checkedInToday,
        checkInLabel = if (checkedInToday) "已打卡" else "今日打卡",
        metrics = listOf(
            PersonalCenterMetric("连续打卡", checkInDays.coerceAtLeast(0)),
            PersonalCenterMetric("累计使用天", usageDays.coerceAtLeast(0)),
            PersonalCenterMetric("商单记录", dealCount.coerceAtLeast(0)),
        ),
        benefit = memberBenefit,
        quickActions = listOf(
            PersonalCenterQuickAction.Messages,
            PersonalCenterQuickAction.Badges,
            PersonalCenterQuickAction.Points,
            PersonalCenterQuickAction.Calendar,
            PersonalCenterQuickAction.Opportunities,
        ),
        creatorDataActions = buildList {
            // Account matrix is included only on request, while ledger and export are always
            // present.
            if (showCreatorAccounts) add(PersonalCenterListAction.AccountMatrix)
            add(PersonalCenterListAction.LedgerManagement)
            add(PersonalCenterListAction.DataExport)
        },
        securitySupportActions = listOf(
            PersonalCenterListAction.Settings,
            PersonalCenterListAction.Security,
            PersonalCenterListAction.Help,
            PersonalCenterListAction.Feedback,
            PersonalCenterListAction.About,
            PersonalCenterListAction.Update,
        ),
        updateValue = when (updateState) {
            // Idle leaves updateValue null; every other state maps to a short status text.
            ServerUpdateState.Idle -> null
            ServerUpdateState.Checking -> "检查中"
            ServerUpdateState.UpToDate -> "已是最新"
            is ServerUpdateState.Available -> "有新版本"
            is ServerUpdateState.Downloading -> "下载中"
            is ServerUpdateState.Error -> "检查失败"
        },
    )
}
