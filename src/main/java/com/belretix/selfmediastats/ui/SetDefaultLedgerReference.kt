/*
 * Forwards a String to the view model's setDefaultLedger.
 */
package com.belretix.selfmediastats.ui


@Suppress("FunctionName")
private class SetDefaultLedgerReference(private val receiver: Any) : (String) -> Unit {
    /**
     * Receiver is cast on each call.
     */
    override fun invoke(p1: String) = (receiver as SelfMediaStatsViewModel).setDefaultLedger(p1)
}
