/*
 * Imports a workbook into a ledger. It waits for resolved membership entitlements, parses the file
 * with the ledger's template, and stops on a blocking issue or a task-limit overflow. Otherwise it
 * writes the batch, tracks badge changes, flags the first import and schedules a cloud sync,
 * reporting every outcome through message.
 */
package com.belretix.selfmediastats.ui

import android.content.ContentResolver
import android.net.Uri
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.excel.WorkbookIssueSeverity
import com.belretix.selfmediastats.membership.allowedImportCount
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.HttpCloudSyncApi

internal suspend fun SelfMediaStatsViewModel.importWorkbookFile(
    ledgerId: String,
    resolver: ContentResolver,
    uri: Uri,
    replaceExisting: Boolean
) {
    val membership = mutableMembershipCenterState.value
    // Without resolved entitlements the task limit is unknown, so the import is refused.
    if (!membership.isEntitlementResolved) {
        message.value = "会员权益加载中，请稍后重试"
        return
    }
    try {
        // A missing current ledger throws here and is reported by the catch below.
        val ledger = requireNotNull(ledgerSession.value.currentLedger)
        val importedBatch = importer.importLedgerFromUri(
            resolver,
            uri,
            ledgerId,
            LedgerTemplate.fromStorage(ledger.template)
        )
        if (importedBatch.hasBlockingIssues) {
            // Only the first blocking issue is shown, with its sheet, row and field.
            val blocker = importedBatch.issues.first {
                it.severity == WorkbookIssueSeverity.Blocking
            }
            message.value = "导入失败：${blocker.sheet} / 第${blocker.row}行 / ${blocker.field}：${blocker.message}"
            return
        }
        val existingProjects = uiState.value.business.projects
        val remainingLimit = allowedImportCount(
            taskLimit = membership.entitlement.taskLimit,
            existingCount = existingProjects.size,
            replaceExisting = replaceExisting
        )
        val existingKeys = existingProjects.mapTo(mutableSetOf()) { it.projectUuid }
        val importedKeys = importedBatch.projects.map { it.projectUuid }.toSet()
        // When appending, only projects not already in the ledger count toward the limit.
        val netNewProjectCount = if (replaceExisting) {
            importedKeys.size
        } else {
            // For example, with 2 of 4 imported keys already present, appending counts 2 while
            // replacing counts 4.
            importedKeys.count { it !in existingKeys }
        }
        // A null remaining limit skips this check.
        if (remainingLimit != null && netNewProjectCount > remainingLimit) {
            message.value = "免费版最多记录 ${membership.entitlement.taskLimit} 个商单，请减少导入数量或升级 Pro"
            return
        }
        // Captured before the repository write, so it reflects the ledger as it was before the
        // import.
        val badgeSnapshot = captureCreativeBadgeMutationSnapshot(ledgerId)
        projectRepository.importLedgerBatch(
            ledgerId,
            importedBatch,
            replaceExisting
        )
        trackImportBadgeMutation(
            badgeSnapshot,
            importedBatch.projects,
            importedBatch.receipts,
            replaceExisting
        )
        if (importedBatch.projects.isNotEmpty() || importedBatch.receipts.isNotEmpty()) {
            // runCatching swallows failures here, so they never turn a successful import into an
            // error message.
            runCatching {
                HttpCloudSyncApi.from(appContext, sessionStore)?.markFirstImportCompleted(ledgerId)
            }
        }
        scheduleCloudSync()
        val mode = if (replaceExisting) "覆盖" else "追加"
        message.value = "已${mode}导入 ${importedBatch.projects.size} 个项目、${importedBatch.receipts.size} 条收款记录"
    } catch (error: Throwable) {
        message.value = "导入失败：${error.toUserFacingMessage("请检查文件格式")}"
    }
}
