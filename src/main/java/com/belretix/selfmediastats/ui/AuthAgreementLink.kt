/*
 * Pairs an agreement link's label and URL with its accessibility text and test-tag suffix.
 */
package com.belretix.selfmediastats.ui

internal data class AuthAgreementLink(
    val label: String,
    val url: String,
    val contentDescription: String,
    val testTagSuffix: String,
)
