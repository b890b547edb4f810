/*
 * Retries pending logouts; with a null repository the safe call skips the retry.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AuthRepository

private suspend fun observePendingLogouts(authRepository: AuthRepository?) {
    authRepository?.retryPendingLogouts()
}
