/*
 * Converts between home task display modes and the strings they are stored as.
 */
package com.belretix.selfmediastats.data

enum class HomeTaskDisplayMode(val storageValue: String) {
    Spread("spread"),
    Stack("stack");

    companion object {
        fun fromStorage(value: String?): HomeTaskDisplayMode {
            // Null or unrecognized strings fall back to Spread.
            return entries.firstOrNull { it.storageValue == value } ?: Spread
        }
    }
}
