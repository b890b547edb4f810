/*
 * A run of agreement text with an optional link, where a null link leaves plain text.
 */
package com.belretix.selfmediastats.ui

internal data class AuthAgreementSegment(
    val text: String,
    val link: AuthAgreementLink? = null,
)
