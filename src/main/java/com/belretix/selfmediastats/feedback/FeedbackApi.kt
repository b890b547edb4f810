/*
 * Suspending contract that sends a feedback request with an access token and returns a receipt.
 */
package com.belretix.selfmediastats.feedback

interface FeedbackApi {
    suspend fun submit(
        accessToken: String,
        request: FeedbackRequest,
    ): FeedbackReceipt
}
