/*
 * Forwards the key-value result map received after an Alipay payment to the view model.
 */
package com.belretix.selfmediastats.ui

private class OnAlipayPaymentResult65(
    private val viewModel: SelfMediaStatsViewModel
) : (Map<String, String>) -> Unit {
    override fun invoke(result: Map<String, String>) {
        viewModel.onAlipayPaymentResult(result)
    }
}
