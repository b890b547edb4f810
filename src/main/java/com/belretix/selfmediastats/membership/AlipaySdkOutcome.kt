/*
 * The three outcomes that a finished Alipay SDK result is mapped to.
 */
package com.belretix.selfmediastats.membership

sealed interface AlipaySdkOutcome {
    data object Submitted : AlipaySdkOutcome
    data object Canceled : AlipaySdkOutcome
    data class Failed(val message: String) : AlipaySdkOutcome
}
