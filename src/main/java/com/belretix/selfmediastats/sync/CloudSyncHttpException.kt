/*
 * Sync HTTP failure with status code, response text and optional retry-after seconds.
 */
package com.belretix.selfmediastats.sync

class CloudSyncHttpException(
    val code: Int,
    val responseText: String,
    val retryAfterSeconds: Int? = null,
    message: String
) : IllegalStateException(message)
