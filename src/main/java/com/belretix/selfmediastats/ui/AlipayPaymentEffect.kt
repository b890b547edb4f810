package com.belretix.selfmediastats.ui

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.belretix.selfmediastats.membership.AlipayLaunchRequest
import com.belretix.selfmediastats.membership.AlipayPaymentLauncher

/**
 * Hands each pending Alipay payload to the SDK and its answer to onResult; whether the order is
 * paid is decided by the server afterwards.
 */
@Composable
internal fun AlipayPaymentEffect(
    activity: Activity,
    pendingPayment: AlipayLaunchRequest?,
    onResult: (Map<String, String>) -> Unit,
) {
    LaunchedEffect(pendingPayment) {
        val request = pendingPayment ?: return@LaunchedEffect
        onResult(AlipayPaymentLauncher(activity).pay(request.orderString))
    }
}
