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

    private suspend fun trackProjectBadgeMutation(before: CreativeBadgeMutationSnapshot?, projectUuid: String) {
        trackCreativeBadgeMutation(before, PROJECT_BADGE_IDS) { state ->
            val project = projectRepository.observeProjectWithReceipts(requireNotNull(before).ledgerId, projectUuid)
                .first()?.project
            // Drop the cached copy, then add back the re-read one only if it is neither trashed
            // nor deleted. An edit replaces the entry, and trash or delete removes it. The entry
            // moves to the end of the list.
            val projects = state.allDeals.filterNot { it.projectUuid == projectUuid }
                .let { currentProjects -> if (project == null || project.trashedAt != null || project.deletedAt != null) currentProjects else currentProjects + project }
            state.copy(
                business = state.business.copy(projects = projects),
                allDeals = projects,
            )
        }
    }

    private suspend fun trackReceiptBadgeMutation(before: CreativeBadgeMutationSnapshot?, receipt: Receipt) {
        trackCreativeBadgeMutation(before, RECEIPT_BADGE_IDS) { state ->
            val ledgerReceipt = projectRepository.observeProjectWithReceipts(requireNotNull(before).ledgerId, receipt.projectUuid)
                .first()
                ?.receipts
                ?.firstOrNull { it.id == receipt.id }
            state.copy(
                business = state.business.copy(receipts = state.business.receipts.filterNot { it.id == receipt.id }
                    .let { currentReceipts -> if (ledgerReceipt == null || ledgerReceipt.deletedAt != null) currentReceipts else currentReceipts + ledgerReceipt }),
            )
        }
    }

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

    private suspend fun trackImportBadgeMutation(
        before: CreativeBadgeMutationSnapshot?,
        importedProjects: List<Deal>,
        importedReceipts: List<Receipt>,
        replaceExisting: Boolean,
    ) {
        trackCreativeBadgeMutation(before, PROJECT_BADGE_IDS + RECEIPT_BADGE_IDS) { state ->
            if (replaceExisting) {
                state.copy(
                    business = state.business.copy(
                        projects = importedProjects,
                        receipts = importedReceipts,
                    ),
                    allDeals = importedProjects,
                )
            } else {
                val currentProjects = state.allDeals
                val touchedProjectUuids = importedProjects.map { it.projectUuid }.toSet()
                val touchedReceiptIds = importedReceipts.map { it.id }.toSet()
                // Merge by id. Each touched project is removed first, and only its untrashed
                // imported copy is added back. Example: current A, B plus imported B (trashed) and
                // C gives A, C.
                val updatedProjects = currentProjects.filterNot { it.projectUuid in touchedProjectUuids } +
                    importedProjects.filter { it.trashedAt == null }
                val updatedReceipts = state.business.receipts.filterNot { it.id in touchedReceiptIds } +
                    importedReceipts.filter { it.deletedAt == null }
                state.copy(
                    business = state.business.copy(projects = updatedProjects, receipts = updatedReceipts),
                    allDeals = updatedProjects,
                )
            }
        }
    }

    fun setAccountDisplayName(name: String) {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val repository = accountCloudRepository() ?: return@launchAccountScopedWork
            try {
                repository.saveNickname(work.identity.userId, name)
                // Checked again after the suspending save, so a scope that changed during it gets
                // no success message.
                requireCurrentAccountScope(work)
                message.value = "\u6635\u79f0\u5df2\u540c\u6b65\u5230\u5f53\u524d\u8d26\u53f7"
            } catch (error: CancellationException) {
                throw error
            } catch (e: Throwable) {
                // Failures from a scope that is no longer current are not shown.
                if (isCurrentAccountScope(work)) {
                    message.value = e.toUserFacingMessage("\u6635\u79f0\u540c\u6b65\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                }
            }
        }
    }
}
