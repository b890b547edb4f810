/*
 * Forwards a category save, with its index, name and nullable description, to the view model
 * unchanged.
 */
package com.belretix.selfmediastats.ui

internal class SaveCategoryAction(
    private val viewModel: SelfMediaStatsViewModel,
) : (Int, String, String?) -> Unit {
    override fun invoke(index: Int, name: String, description: String?) {
        viewModel.saveCategory(index, name, description)
    }
}
