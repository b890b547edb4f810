/*
 * Renders the account at a given index of items as a CreatorAccountListCard. Edit writes that
 * account into editingAccount, and delete passes it to onDeleteCreatorAccount.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CreatorAccount

internal class AccountListItem(
    private val items: List<CreatorAccount>,
    private val onDeleteCreatorAccount: (CreatorAccount) -> Unit,
    private val editingAccount: MutableState<CreatorAccount?>,
) : @Composable (
    LazyItemScope,
    Int,
) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Both callbacks capture this account, so a click acts on the account this card was
        // composed with.
        val account = items[index]
        CreatorAccountListCard(
            account = account,
            onEdit = { editingAccount.value = account },
            onDelete = { onDeleteCreatorAccount(account) },
        )
    }
}
