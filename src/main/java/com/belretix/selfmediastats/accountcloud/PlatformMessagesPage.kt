/*
 * One page of announcements plus a nullable cursor string for requesting a further page.
 */
package com.belretix.selfmediastats.accountcloud

data class PlatformMessagesPage(
    val items: List<PlatformAnnouncementMessage>,
    val nextCursor: String?,
)
