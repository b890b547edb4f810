/*
 * Holds the privacy policy and terms page addresses as compile-time constants.
 */
package com.belretix.selfmediastats.ui

object AuthLegalDocuments {
    const val PrivacyUrl = "https://legal.example/app/privacy.html"
    const val TermsUrl = "https://legal.example/app/terms.html"
}
