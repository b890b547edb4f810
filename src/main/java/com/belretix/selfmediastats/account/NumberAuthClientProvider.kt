/*
 * Supplies the number-auth client and releases it if one was created; LazyNumberAuthClientProvider
 * implements it.
 */
package com.belretix.selfmediastats.account

interface NumberAuthClientProvider {
    fun getAfterConsent(): NumberAuthClient
    fun releaseIfCreated()
}
