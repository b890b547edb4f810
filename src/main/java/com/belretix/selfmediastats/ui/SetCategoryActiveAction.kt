/*
 * Turns the view model's setCategoryActive into a (CategoryOption, Boolean) callback, passing the
 * option and the flag straight through.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption

internal class SetCategoryActiveAction(
    private val viewModel: SelfMediaStatsViewModel,
) : (CategoryOption, Boolean) -> Unit {
    override fun invoke(option: CategoryOption, active: Boolean) {
        viewModel.setCategoryActive(option, active)
    }
}
