package com.belretix.selfmediastats.sync

/**
 * Private to this file; retryAfterSeconds is null when not supplied.
 */
private data class HttpResponse(
    val code: Int,
    val text: String,
    val retryAfterSeconds: Int? = null,
)
