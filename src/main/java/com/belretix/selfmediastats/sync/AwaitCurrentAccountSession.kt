/*
 * Returns Unit at once, without suspending or touching the repository.
 */
package com.belretix.selfmediastats.sync

suspend fun CloudSyncRepository.awaitCurrentAccountSession() = Unit
