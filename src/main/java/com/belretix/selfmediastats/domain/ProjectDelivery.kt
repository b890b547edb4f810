/*
 * Reads and writes a deal's delivery value according to its ledger template, and converts
 * publish-link text to and from a structured document. SelfMedia stores delivery in publishUrl and
 * reads deliveryInfo only as a fallback, while General uses deliveryInfo alone. parsePublishLinks
 * and formatPublishLinks work as a pair, and unparsed lines pass through both of them unchanged.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate

fun Deal.deliveryValueFor(template: LedgerTemplate): String? {
    val rawValue = when (template) {
        // A blank publishUrl counts as absent, so deliveryInfo shows through.
        LedgerTemplate.SelfMedia -> publishUrl?.takeIf { it.isNotBlank() } ?: deliveryInfo
        LedgerTemplate.General -> deliveryInfo
    }
    return rawValue?.takeIf { it.isNotBlank() }
}

fun Deal.withDeliveryValueFor(template: LedgerTemplate, value: String?): Deal {
    return when (template) {
        LedgerTemplate.SelfMedia -> copy(publishUrl = value?.takeIf { it.isNotBlank() })
        LedgerTemplate.General -> {
            val normalized = value?.trim()?.takeIf { it.isNotBlank() }
            copy(deliveryInfo = normalized)
        }
    }
}

fun parsePublishLinks(value: String?): PublishLinkDocument {
    if (value.isNullOrEmpty()) return PublishLinkDocument()
    val preservedLines = mutableListOf<String>()
    val links = mutableListOf<PublishLinkDraft>()
    value.split('\n').forEach { rawLine ->
        val line = rawLine.trim()
        // Prefer the full-width colon; a plain colon only counts when the line is not a bare URL.
        val separatorIndex = line.indexOf('：').takeIf { it > 0 }
            ?: line.indexOf(':').takeIf { it > 0 && !line.startsWith("http", ignoreCase = true) }
        // Lines with no usable separator, such as a bare URL, are kept verbatim and untrimmed.
        if (separatorIndex == null) {
            preservedLines += rawLine
            return@forEach
        }
        val platform = line.substring(0, separatorIndex).trim()
        val url = line.substring(separatorIndex + 1).trim()
        if (platform.isNotBlank() && url.isNotBlank()) {
            links += PublishLinkDraft(platform, url)
        } else {
            preservedLines += rawLine
        }
    }
    return PublishLinkDocument(preservedLines, links)
}

fun formatPublishLinks(document: PublishLinkDocument): String? {
    // Links with a blank url are dropped, and a blank platform gets a fixed default label.
    val serializedLinks = document.links.mapNotNull { link ->
        val url = link.url.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val platform = link.platform.trim().ifBlank { "其他" }
        "$platform：$url"
    }
    return (document.preservedLines + serializedLinks)
        .joinToString("\n")
        .takeIf { it.isNotBlank() }
}
