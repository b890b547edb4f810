/*
 * Carries a failed HTTP status and body, with a message built by userFacingHttpError.
 */
package com.belretix.selfmediastats.network

class UserFacingHttpException(
    val statusCode: Int,
    val responseText: String,
    fallback: String,
    cause: Throwable? = null,
) : IllegalStateException(userFacingHttpError(statusCode, responseText, fallback), cause)
