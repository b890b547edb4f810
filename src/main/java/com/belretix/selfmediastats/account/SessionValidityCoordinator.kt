package com.belretix.selfmediastats.account

import com.belretix.selfmediastats.network.UserFacingHttpException

/**
 * Walks this throwable and its whole cause chain, so a wrapped 401 also matches.
 */
private fun Throwable.isExplicitUnauthorized(): Boolean = generateSequence(this) { it.cause }
    .filterIsInstance<UserFacingHttpException>()
    .any { it.statusCode == 401 }
