/*
 * Shows a full-width, 50dp-high button in the primary action colours. Clicking it puts a new
 * CreatorAccount into editingAccount, the same shared state that AccountListItem's edit callback
 * writes for an existing account.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.domain.cooperationPlatformOptions

/**
 * editingAccount is the only input, so the button's whole effect is a write to that shared state.
 */
internal class AddAccountButton(
    private val editingAccount: MutableState<CreatorAccount?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
        // The fresh account takes 0 as its first argument and the first platform option. An empty
        // cooperationPlatformOptions makes first() throw NoSuchElementException on click.
        Button(
            onClick = { editingAccount.value = CreatorAccount(0, cooperationPlatformOptions.first()) },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(SmjAppRadii.control),
            colors = ButtonDefaults.buttonColors(
                containerColor = SmjAppColors.actionPrimary,
                contentColor = SmjAppColors.textOnPrimary,
            ),
        ) {
            // The label is fixed, and the button has no disabled state, so each click replaces
            // whatever account editingAccount already holds.
            Text(
                "添加账号",
            )
        }
    }
}
