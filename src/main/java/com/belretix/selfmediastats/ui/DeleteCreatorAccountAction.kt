/*
 * Adapts the view model's creator account deletion into a (CreatorAccount) -> Unit callback that
 * forwards each account it receives unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

internal class DeleteCreatorAccountAction(
    private val viewModel: SelfMediaStatsViewModel,
) : (CreatorAccount) -> Unit {
    override fun invoke(creatorAccount: CreatorAccount) {
        viewModel.deleteCreatorAccount(creatorAccount)
    }
}
