package com.belretix.selfmediastats.sync

/**
 * retryAfterSeconds is null when not supplied.
 */
internal data class HttpResponse(
    val code: Int,
    val text: String,
    val retryAfterSeconds: Int? = null,
)
