/*
 * A zero-argument callback that puts its fixed account into editingAccount, the same write
 * AccountListItem's onEdit lambda makes inline.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CreatorAccount

private class EditAccountAction(
    private val account: CreatorAccount,
    private val editingAccount: MutableState<CreatorAccount?>,
) : () -> Unit {
    override fun invoke() {
        editingAccount.value = account
    }
}
