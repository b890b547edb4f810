/*
 * The result of a feedback submission: its id, status text and creation instant.
 */
package com.belretix.selfmediastats.feedback

import java.time.Instant

data class FeedbackReceipt(
    val id: String,
    val status: String,
    val createdAt: Instant,
)
