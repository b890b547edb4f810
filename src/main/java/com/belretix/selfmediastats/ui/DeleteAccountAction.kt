/*
 * A zero-argument callback that forwards its fixed account to onDeleteCreatorAccount, like the
 * onDelete lambda AccountListItem builds inline.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

private class DeleteAccountAction(
    private val onDeleteCreatorAccount: (CreatorAccount) -> Unit,
    private val account: CreatorAccount,
) : () -> Unit {
    override fun invoke() {
        onDeleteCreatorAccount(account)
    }
}
