/*
 * Carries an order's id with the string passed to the Alipay SDK.
 */
package com.belretix.selfmediastats.membership

data class AlipayLaunchRequest(
    val orderId: String,
    val orderString: String,
)
