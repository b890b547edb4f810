/*
 * Turns session and quota data into the card screen's destination, quota text, and send button
 * label and enabled flag.
 */
package com.belretix.selfmediastats.opportunities

internal fun opportunityCardDestination(hasSession: Boolean): OpportunityCardDestination {
    return if (hasSession) OpportunityCardDestination.EditCard else OpportunityCardDestination.Login
}

internal fun opportunityQuotaCopy(quota: OpportunityQuota?): String {
    if (quota == null) return "发送前将确认今日可用次数"
    if (quota.isUnlimited) return "会员发送次数不限"

    // A limited quota with a null remaining count is shown as zero.
    val remaining = quota.remaining ?: 0
    return "今日还可发送 $remaining 次"
}

internal fun opportunitySendButtonLabel(hasSubmitted: Boolean): String {
    return if (hasSubmitted) "已发送" else "发送名片"
}

internal fun opportunitySendButtonEnabled(hasSubmitted: Boolean): Boolean {
    return !hasSubmitted
}
