/*
 * Holds project form styling: ARGB page background, dp corner and row sizes, a decoration flag and
 * editor action strings.
 */
package com.belretix.selfmediastats.ui

data class ProjectFormUiPolicy(
    val pageBackgroundArgb: Long,
    val sectionCornerDp: Int,
    val rowMinHeightDp: Int,
    val showLeadingDecoration: Boolean,
    val editorLeadingAction: String,
    val editorTrailingAction: String,
)
