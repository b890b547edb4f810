/*
 * Reports whether cleanup is still pending once account deletion finishes.
 */
package com.belretix.selfmediastats.account

data class AccountDeletionCompletion(val cleanupPending: Boolean)
