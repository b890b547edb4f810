/*
 * Holds the membership landing layout's side padding and content width, in dp.
 */
package com.belretix.selfmediastats.ui

data class MembershipLandingUiSpec(
    val sidePaddingDp: Int,
    val contentWidthDp: Int,
)
