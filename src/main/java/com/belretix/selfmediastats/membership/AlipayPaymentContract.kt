/*
 * Turns an order's JSON payload into an Alipay launch request, and maps the SDK result map to an
 * outcome.
 */
package com.belretix.selfmediastats.membership

import org.json.JSONObject

fun MembershipOrder.toAlipayLaunchRequest(): AlipayLaunchRequest? {
    if (provider != PaymentProviderId.Alipay || !canLaunchPayment) return null
    val rawPayload = paymentPayload?.takeIf { it.isNotBlank() } ?: return null
    return runCatching {
        val payload = JSONObject(rawPayload)
        // This return leaves the whole function with null, and runCatching also turns malformed
        // JSON into null.
        if (payload.optString("kind") != "alipay_app_pay") return null
        payload.optString("orderString")
            .trim()
            .takeIf { it.isNotEmpty() }
            ?.let { AlipayLaunchRequest(orderId = id, orderString = it) }
    }.getOrNull()
}

fun parseAlipaySdkResult(result: Map<String, String>): AlipaySdkOutcome {
    // Codes 9000, 8000, 6004 and 6002 count as submitted, and 6001 as canceled; any other or
    // missing status fails with the memo or a default message.
    return when (result["resultStatus"]) {
        "9000" -> AlipaySdkOutcome.Submitted
        "8000", "6004" -> AlipaySdkOutcome.Submitted
        "6001" -> AlipaySdkOutcome.Canceled
        "6002" -> AlipaySdkOutcome.Submitted
        else -> AlipaySdkOutcome.Failed(
            message = result["memo"].orEmpty().ifBlank { "支付宝支付未完成" },
        )
    }
}
