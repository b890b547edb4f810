/*
 * After a creator account is saved, re-reads that ledger's creator accounts and gives
 * trackCreativeBadgeMutation a state update that swaps in the stored version, limited to
 * ACCOUNT_BADGE_IDS.
 */
package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.ProjectRepository
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class SelfMediaStatsViewModel(
    private val repository: DealRepository,
    private val projectRepository: ProjectRepository,
) : ViewModel() {

    private val message = MutableStateFlow<String?>(null)

    private suspend fun trackCreatorAccountBadgeMutation(before: CreativeBadgeMutationSnapshot?, savedAccountId: Long) {
        trackCreativeBadgeMutation(before, ACCOUNT_BADGE_IDS) { state ->
            val account = projectRepository.creatorAccounts(requireNotNull(before).ledgerId).first()
                .firstOrNull { it.id == savedAccountId }
            state.copy(
                creatorAccounts = state.creatorAccounts.filterNot { it.id == savedAccountId }
                    .let { accounts -> if (account == null) accounts else accounts + account },
            )
        }
    }

}
