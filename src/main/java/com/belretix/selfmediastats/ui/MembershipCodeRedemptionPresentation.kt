/*
 * Holds the text and flags the redemption-code screen shows; optional fields default to null or
 * false and are filled only by states that need them.
 */
package com.belretix.selfmediastats.ui

data class MembershipCodeRedemptionPresentation(
    val screenTitle: String,
    val heading: String,
    val subtitle: String? = null,
    val inputLabel: String,
    val placeholder: String,
    val formatHint: String,
    val errorMessage: String? = null,
    val expiresAtLabel: String? = null,
    val primaryActionLabel: String,
    val secondaryActionLabel: String? = null,
    val isSuccess: Boolean = false,
)
