/*
 * Builds the execution section. It always shows a primary-category picker, and adds a
 * creator-account picker when the template labels turn accounts on. Each pick writes its id
 * directly into the shared MutableState holders. The manage action goes through the screen's
 * request function with level 1.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.domain.TemplateLabels

internal class ExecutionContentSlot(
    private val labels: TemplateLabels,
    private val activePrimary: List<CategoryOption>,
    private val primaryCategoryFallbackName: String,
    private val primaryCategoryId: MutableState<String>,
    private val presentation: ProjectEditorPresentation,
    private val onManageCategories: (Int) -> Unit,
    private val pendingCategoryManagementLevel: MutableState<Int?>,
    private val creatorAccounts: List<CreatorAccount>,
    private val creatorAccountId: MutableState<Long?>,
    // The editor screen's category management request: (presentation, onManageCategories, pending level, level).
    private val requestCategoryManagement: (ProjectEditorPresentation, (Int) -> Unit, MutableState<Int?>, Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The primary row is built once as a lambda so that both branches below reuse the same
        // row.
        val primaryCategoryRow: @Composable () -> Unit = {
            ProjectCategoryField(
                label = labels.primaryCategory,
                value = primaryCategoryId.value,
                options = activePrimary,
                fallbackName = primaryCategoryFallbackName,
                onSelected = { id ->
                    primaryCategoryId.value = id
                },
                onManageCategories = {
                    requestCategoryManagement(
                        presentation,
                        onManageCategories,
                        pendingCategoryManagementLevel,
                        1,
                    )
                },
            )
        }
        // `labels.showCreatorAccounts` drives both the title and the row list, so the two always
        // agree. True gives "平台与账号" with two rows; false gives "执行详情" with only the category row.
        ProjectCompactSection(
            title = if (labels.showCreatorAccounts) "平台与账号" else "执行详情",
            rows = if (labels.showCreatorAccounts) {
                // The account row stores a nullable Long id, unlike the String category ids.
                listOf<@Composable () -> Unit>(
                    primaryCategoryRow,
                    {
                        ProjectAccountField(
                            accounts = creatorAccounts,
                            value = creatorAccountId.value,
                            onSelected = { id ->
                                creatorAccountId.value = id
                            },
                        )
                    },
                )
            } else {
                // In this branch, `creatorAccounts` and `creatorAccountId` are never read.
                listOf(primaryCategoryRow)
            },
        )
    }
}
