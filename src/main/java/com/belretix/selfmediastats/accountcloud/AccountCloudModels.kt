/*
 * Pure helpers for account cloud sync: choosing which profile source wins, merging read ids,
 * matching a result to the active user, and deriving the cache-key namespace.
 */
package com.belretix.selfmediastats.accountcloud

import java.security.MessageDigest

fun decideInitialProfileMigration(
    cloudHasValue: Boolean,
    localHasValue: Boolean,
    alreadyMigrated: Boolean,
): InitialProfileMigrationDecision = when {
    // An earlier migration makes the cloud value win, even when only local data exists.
    alreadyMigrated -> InitialProfileMigrationDecision.UseCloud
    cloudHasValue -> InitialProfileMigrationDecision.UseCloud
    localHasValue -> InitialProfileMigrationDecision.UploadLocal
    else -> InitialProfileMigrationDecision.KeepEmpty
}

fun mergeReadIds(cached: Set<String>, remote: Set<String>): Set<String> = cached + remote

/**
 * A null active user never matches.
 */
fun acceptSessionResult(requestUserId: String, activeUserId: String?): Boolean =
    requestUserId == activeUserId

/**
 * Keeps the first 12 bytes of SHA-256 over the UTF-8 user id, giving 24 lowercase hex characters.
 */
fun accountCacheNamespace(userId: String): String =
    MessageDigest.getInstance("SHA-256")
        .digest(userId.toByteArray())
        .take(12)
        .joinToString(separator = "") { byte -> "%02x".format(byte) }
