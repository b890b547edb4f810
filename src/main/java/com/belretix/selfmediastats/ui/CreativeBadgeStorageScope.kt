/*
 * Pairs a storage key with a flag for including legacy entries.
 */
package com.belretix.selfmediastats.ui

data class CreativeBadgeStorageScope(
    val key: String,
    val includeLegacyEntries: Boolean
)
