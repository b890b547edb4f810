/*
 * Groups badges under a title and recounts the unlocked ones on each read.
 */
package com.belretix.selfmediastats.ui

data class CreativeBadgeSection(
    val title: String,
    val badges: List<CreativeBadgeItem>
) {
    val earnedCount: Int
        get() = badges.count { it.unlocked }
}
