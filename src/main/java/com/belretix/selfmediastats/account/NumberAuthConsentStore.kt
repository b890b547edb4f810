/*
 * Reads and writes, synchronously, whether the user granted consent for number auth.
 */
package com.belretix.selfmediastats.account

interface NumberAuthConsentStore {
    fun hasGrantedConsent(): Boolean
    fun setConsentGranted(granted: Boolean)
}
