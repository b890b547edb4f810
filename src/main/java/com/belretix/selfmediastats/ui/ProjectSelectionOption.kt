/*
 * A selectable value paired with its display label and UI test tag.
 */
package com.belretix.selfmediastats.ui

data class ProjectSelectionOption<T>(
    val value: T,
    val label: String,
    val testTag: String,
)
