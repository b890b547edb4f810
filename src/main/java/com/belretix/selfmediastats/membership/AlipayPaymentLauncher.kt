/*
 * Runs the Alipay SDK's blocking payment call on the IO dispatcher and returns its raw result map.
 */
package com.belretix.selfmediastats.membership

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlipayPaymentLauncher(
    private val activity: Activity,
) {
    suspend fun pay(orderString: String): Map<String, String> = withContext(Dispatchers.IO) {
        PayTask(activity).payV2(orderString, true)
    }
}
