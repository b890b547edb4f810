/*
 * Resolves a deal's level-1 and level-2 categories against a category list for display, for
 * preselection and for saving. A stored category id wins when it still points at a live category
 * in the deal's ledger and level. Otherwise the older text fields stand in: publishChannel for
 * level 1 and contentFormat for level 2. The same validity check guards the ids written back by
 * the copy helper.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal

/**
 * Gives the trimmed name of the stored-id category, or else the trimmed legacy text, so any level
 * other than 1 or 2 yields an empty string.
 */
fun projectCategoryDisplayName(
    project: Deal,
    categories: List<CategoryOption>,
    level: Int,
): String {
    // A valid category whose name is blank or null falls through to the legacy text rather than
    // showing empty.
    projectCategoryByStoredId(project, categories, level)
        ?.name
        ?.trim()
        ?.takeIf { it.isNotBlank() }
        ?.let { return it }
    return legacyCategoryName(project, level).trim()
}

/**
 * The linked creator account as "platform · name". No link, or a link to an account that is gone,
 * gives an empty label.
 */
fun projectAccountDisplayLabel(
    creatorAccountId: Long?,
    accounts: List<CreatorAccount>,
): String = accounts.firstOrNull { it.id == creatorAccountId }
    ?.let { account -> listOf(account.platform, account.accountName).filter(String::isNotBlank).joinToString(" · ") }
    .orEmpty()

/**
 * A legacy name maps to an id only when exactly one live category of that ledger and level carries
 * it; two same-named categories give null.
 */
fun projectCategorySelectionId(
    project: Deal,
    categories: List<CategoryOption>,
    level: Int,
): String? {
    projectCategoryByStoredId(project, categories, level)?.let { return it.id }
    val legacyName = legacyCategoryName(project, level).trim()
    return legacyName
        .takeIf { it.isNotBlank() }
        ?.let { name ->
            categories
                .filter { category ->
                    category.ledgerId == project.ledgerId &&
                        category.level == level &&
                        category.deletedAt == null &&
                        category.name?.trim() == name
                }
                .singleOrNull()
                ?.id
        }
}

/**
 * Returns a copy with the valid selected categories applied. The primary category name also
 * fills the legacy channel and payment method text; invalid selections keep the stored values.
 */
fun Deal.withResolvedCategorySelection(
    primaryCategoryId: String?,
    secondaryCategoryId: String?,
    categories: List<CategoryOption>,
): Deal {
    val primary = validSelection(
        categories = categories,
        ledgerId = ledgerId,
        level = 1,
        id = primaryCategoryId,
    )
    val secondary = validSelection(
        categories = categories,
        ledgerId = ledgerId,
        level = 2,
        id = secondaryCategoryId,
    )
    val primaryName = primary?.name?.trim()?.takeIf { it.isNotBlank() }
    val secondaryName = secondary?.name?.trim()?.takeIf { it.isNotBlank() }
    // A null or unknown id leaves the matching stored id unchanged, so this copy cannot clear a
    // selection.
    return copy(
        publishChannel = primaryName ?: publishChannel,
        contentFormat = secondaryName ?: contentFormat,
        paymentMethod = primaryName ?: paymentMethod,
        primaryCategoryId = primary?.id ?: this.primaryCategoryId,
        secondaryCategoryId = secondary?.id ?: this.secondaryCategoryId,
    )
}

private fun projectCategoryByStoredId(
    project: Deal,
    categories: List<CategoryOption>,
    level: Int,
): CategoryOption? {
    // Levels other than 1 or 2 have no stored id, so the lookup stops here with null.
    val id = when (level) {
        1 -> project.primaryCategoryId
        2 -> project.secondaryCategoryId
        else -> null
    } ?: return null
    return validSelection(categories, project.ledgerId, level, id)
}

private fun legacyCategoryName(project: Deal, level: Int): String =
    when (level) {
        1 -> project.publishChannel
        2 -> project.contentFormat
        else -> null
    } ?: ""

/**
 * Requires a matching id, ledger and level and no deletedAt; it takes the first match.
 */
private fun validSelection(
    categories: List<CategoryOption>,
    ledgerId: String,
    level: Int,
    id: String?,
): CategoryOption? {
    if (id == null) return null
    return categories.firstOrNull { category ->
        category.id == id &&
            category.ledgerId == ledgerId &&
            category.level == level &&
            category.deletedAt == null
    }
}
