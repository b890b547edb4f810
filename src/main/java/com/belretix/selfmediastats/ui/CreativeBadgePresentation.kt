package com.belretix.selfmediastats.ui

internal data class CreativeBadgePresentation(
    val sections: List<CreativeBadgeSection>,
) {
    /**
     * Recomputed on every read; an empty sections list gives 0.
     */
    val earnedCount: Int
        get() = sections.sumOf { section -> section.earnedCount }

    /**
     * Counts every badge in every section, locked or not.
     */
    val totalCount: Int
        get() = sections.sumOf { section -> section.badges.size }
}
