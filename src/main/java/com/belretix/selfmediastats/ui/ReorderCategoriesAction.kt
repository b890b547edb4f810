/*
 * Adapts the view model's category reordering into an (Int, List<String>) callback that passes
 * both arguments straight through.
 */
package com.belretix.selfmediastats.ui

internal class ReorderCategoriesAction(
    private val viewModel: SelfMediaStatsViewModel,
) : (Int, List<String>) -> Unit {
    override fun invoke(index: Int, orderedCategories: List<String>) {
        viewModel.reorderCategories(index, orderedCategories)
    }
}
