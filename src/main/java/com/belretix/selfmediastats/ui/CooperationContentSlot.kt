/*
 * Builds a one-row section for picking the secondary category. A pick writes the chosen id
 * straight into the shared `secondaryCategoryId` state. The row's manage action goes through the
 * screen's request function with level 2.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.domain.TemplateLabels

/**
 * Only holds references. The MutableState fields belong to whoever builds this slot, so writes
 * made here show up in that caller's state.
 */
internal class CooperationContentSlot(
    private val labels: TemplateLabels,
    private val activeSecondary: List<CategoryOption>,
    private val secondaryCategoryFallbackName: String,
    private val secondaryCategoryId: MutableState<String>,
    private val presentation: ProjectEditorPresentation,
    private val onManageCategories: (Int) -> Unit,
    private val pendingCategoryManagementLevel: MutableState<Int?>,
    // The editor screen's category management request: (presentation, onManageCategories, pending level, level).
    private val requestCategoryManagement: (ProjectEditorPresentation, (Int) -> Unit, MutableState<Int?>, Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The rows list holds a single composable lambda, so this section always shows exactly one
        // field.
        ProjectCompactSection(
            title = "合作内容",
            rows = listOf<@Composable () -> Unit>(
                {
                    // Level 2 is forwarded along with the presentation, callback and pending-level
                    // state, unchanged. The request function alone decides how category management
                    // opens.
                    ProjectCategoryField(
                        label = labels.secondaryCategory,
                        value = secondaryCategoryId.value,
                        options = activeSecondary,
                        fallbackName = secondaryCategoryFallbackName,
                        onSelected = { id ->
                            secondaryCategoryId.value = id
                        },
                        onManageCategories = {
                            requestCategoryManagement(
                                presentation,
                                onManageCategories,
                                pendingCategoryManagementLevel,
                                2,
                            )
                        },
                    )
                },
            ),
        )
    }
}
