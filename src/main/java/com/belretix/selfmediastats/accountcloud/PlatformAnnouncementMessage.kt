/*
 * One platform announcement with its publish time and read state, unread with no read time by
 * default.
 */
package com.belretix.selfmediastats.accountcloud

import java.time.Instant

data class PlatformAnnouncementMessage(
    val id: String,
    val title: String,
    val summary: String,
    val body: String,
    val category: String,
    val publishedAt: Instant,
    val isRead: Boolean = false,
    val readAt: Instant? = null,
)
