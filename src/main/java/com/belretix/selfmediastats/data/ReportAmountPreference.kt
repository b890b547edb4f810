/*
 * Reads the stored report-amount choice, and null or unknown strings fall back to Actual.
 */
package com.belretix.selfmediastats.data

enum class ReportAmountPreference(val storageValue: String) {
    Actual("actual"),
    Order("order");

    companion object {
        fun fromStorage(value: String?): ReportAmountPreference =
            entries.firstOrNull { it.storageValue == value } ?: Actual
    }
}
