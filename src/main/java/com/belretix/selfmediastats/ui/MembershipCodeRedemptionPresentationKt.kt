/*
 * Turns the redemption UI state into screen text. A present result wins over any other state and
 * produces the success screen with the added days and the formatted expiry; otherwise the input
 * screen shows the state's error message and a primary label that reflects submitting or a retry
 * countdown. The JVM name annotation fixes the generated class name that Java callers see.
 */
@file:JvmName("MembershipCodeRedemptionPresentationKt")

package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

fun membershipCodeRedemptionPresentation(
    state: MembershipCodeRedemptionUiState,
): MembershipCodeRedemptionPresentation {
    val result = state.result
    if (result != null) {
        return MembershipCodeRedemptionPresentation(
            screenTitle = "兑换码",
            heading = "兑换成功",
            subtitle = "Creator Pro 已延长 ${result.durationDays} 天",
            inputLabel = "兑换码",
            placeholder = "SMJ-XXXX-XXXX-XXXX-XXXX",
            formatHint = "支持粘贴，字母不区分大小写",
            expiresAtLabel = "有效期至 ${membershipRedemptionExpiryFormatter.format(result.expiresAt)}",
            primaryActionLabel = "查看权益",
            secondaryActionLabel = "完成",
            isSuccess = true,
        )
    }

    // Submitting wins over the countdown: submitting with retryAfterSeconds 12 shows the
    // in-progress label. The countdown appears only when the value is positive; zero or less gives
    // the default label.
    val primaryLabel = when {
        state.isSubmitting -> "正在兑换…"
        state.retryAfterSeconds > 0 -> "${state.retryAfterSeconds} 秒后重试"
        else -> "立即兑换"
    }
    return MembershipCodeRedemptionPresentation(
        screenTitle = "兑换码",
        heading = "输入兑换码",
        subtitle = "兑换成功后，Creator Pro 将自动延长 30 天",
        inputLabel = "兑换码",
        placeholder = "SMJ-XXXX-XXXX-XXXX-XXXX",
        formatHint = "支持粘贴，字母不区分大小写",
        errorMessage = state.errorMessage,
        primaryActionLabel = primaryLabel,
    )
}

/**
 * withZone lets the formatter print zone-less instants, and it always renders them in Shanghai
 * time, not the device zone.
 */
private val membershipRedemptionExpiryFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy年M月d日 HH:mm", Locale.SIMPLIFIED_CHINESE)
        .withZone(ZoneId.of("Asia/Shanghai"))
