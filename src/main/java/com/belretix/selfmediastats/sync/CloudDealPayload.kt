/*
 * Wraps a string map of deal fields and gives typed lookups that treat blank values or the literal
 * text "null" as absent.
 */
package com.belretix.selfmediastats.sync

import java.time.Instant
import java.time.LocalDate

internal data class CloudDealPayload(
    private val values: Map<String, String?>,
) {
    fun value(key: String): String? = values[key]?.trim()?.takeIf { it.isNotBlank() && it != "null" }

    fun int(key: String): Int? = value(key)?.toIntOrNull()

    fun long(key: String): Long? = value(key)?.toLongOrNull()

    /**
     * Unlike nullableDouble, this returns 0.0 when the value is absent or unparsable.
     */
    fun double(key: String): Double = value(key)?.toDoubleOrNull() ?: 0.0

    fun nullableDouble(key: String): Double? = value(key)?.toDoubleOrNull()

    /**
     * A value that fails to parse gives null instead of an exception.
     */
    fun instant(key: String): Instant? = value(key)?.let { raw ->
        runCatching { Instant.parse(raw) }.getOrNull()
    }

    fun date(key: String): LocalDate? = value(key)?.let { raw ->
        runCatching { LocalDate.parse(raw) }.getOrNull()
    }
}
