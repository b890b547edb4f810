/*
 * Holds rules for category names and removal. normalize trims and lowercases names, so comparisons
 * ignore case and surrounding spaces. deleteDecision deletes only unreferenced categories.
 * nameAvailable rejects a candidate that clashes with a live row in the same ledger and level.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.CategoryOption

object CategoryRules {
    fun normalize(value: String): String = value.trim().lowercase()

    fun deleteDecision(referenceCount: Int): CategoryDeleteDecision =
        if (referenceCount == 0) {
            CategoryDeleteDecision.Delete
        } else {
            CategoryDeleteDecision.Deactivate
        }

    fun nameAvailable(
        rows: List<CategoryOption>,
        ledgerId: String,
        level: Int,
        candidate: String,
        exceptId: String? = null,
    ): Boolean {
        val normalized = normalize(candidate)
        // Skipping exceptId lets a row keep its own name when renamed, and rows with deletedAt set
        // never block a name: " Food " is taken only if a live row normalizes to "food".
        return rows.none {
            it.id != exceptId &&
                it.ledgerId == ledgerId &&
                it.level == level &&
                normalize(it.name) == normalized &&
                it.deletedAt == null
        }
    }
}
