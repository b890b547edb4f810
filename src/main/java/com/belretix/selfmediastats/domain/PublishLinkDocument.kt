/*
 * Holds parsed publish links plus the lines the parser kept unchanged.
 */
package com.belretix.selfmediastats.domain

data class PublishLinkDocument(
    val preservedLines: List<String> = emptyList(),
    val links: List<PublishLinkDraft> = emptyList()
)
