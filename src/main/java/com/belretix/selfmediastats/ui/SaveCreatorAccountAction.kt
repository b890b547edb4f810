/*
 * Exposes the view model's save operation as a (CreatorAccount) -> Unit callback, passing each
 * account straight through.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

internal class SaveCreatorAccountAction(
    private val viewModel: SelfMediaStatsViewModel,
) : (CreatorAccount) -> Unit {
    override fun invoke(creatorAccount: CreatorAccount) {
        viewModel.saveCreatorAccount(creatorAccount)
    }
}
