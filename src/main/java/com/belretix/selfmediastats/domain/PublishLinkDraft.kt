/*
 * One platform and URL pair from the publish-link text.
 */
package com.belretix.selfmediastats.domain

data class PublishLinkDraft(
    val platform: String,
    val url: String
)
