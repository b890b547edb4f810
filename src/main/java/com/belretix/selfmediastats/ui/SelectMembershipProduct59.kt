/*
 * Wraps product selection as a one-argument callback, so the caller passes the chosen
 * MembershipProductId and the view model handles the selection.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipProductId

private class SelectMembershipProduct59(
    private val viewModel: SelfMediaStatsViewModel
) : (MembershipProductId) -> Unit {
    override fun invoke(productId: MembershipProductId) {
        viewModel.selectMembershipProduct(productId)
    }
}
