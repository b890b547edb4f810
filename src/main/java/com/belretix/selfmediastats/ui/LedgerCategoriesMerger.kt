/*
 * Joins custom categories and then deleted ones into one list, keeping both orders and any
 * duplicates.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption

private class LedgerCategoriesMerger {
    operator fun invoke(custom: List<CategoryOption>, deleted: List<CategoryOption>): List<CategoryOption> =
        custom + deleted
}
