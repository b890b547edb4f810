/*
 * Immutable broadcast message record with display text, a kind and a read flag, where every field
 * is required.
 */
package com.belretix.selfmediastats.ui

data class PlatformBroadcast(
    val id: String,
    val title: String,
    val summary: String,
    val body: String,
    val timeLabel: String,
    val kind: PlatformBroadcastKind,
    val isRead: Boolean,
)
