/*
 * Maps known status message strings to a title and detail pair for feedback display; any other
 * message yields null, so no feedback is produced for it.
 */
package com.belretix.selfmediastats.ui

internal const val DATA_REFRESH_SUCCESS_MESSAGE = "数据已刷新"

internal fun appStatusFeedbackFor(message: String): SmjStatusFeedbackPresentation? = when (message) {
    DATA_REFRESH_SUCCESS_MESSAGE -> SmjStatusFeedbackPresentation(
        title = "刷新成功",
        message = "已同步到最新数据，你可以继续查看本月进度",
    )
    else -> null
}

/**
 * Accepts null, which matches no branch and returns null.
 */
internal fun membershipStatusFeedbackFor(message: String?): SmjStatusFeedbackPresentation? = when (message) {
    "支付已取消，本次未扣款，可重新发起支付" -> SmjStatusFeedbackPresentation(
        title = "支付已取消",
        message = "本次未扣款，可重新发起支付",
    )
    "自动续费已关闭，当前权益保留至到期" -> SmjStatusFeedbackPresentation(
        title = "自动续费已关闭",
        message = "会员权益保留至当前周期结束，不会再次扣款",
    )
    else -> null
}
