package com.belretix.selfmediastats.data

/**
 * Two cost modes, each with the lowercase string stored for it.
 */
enum class CostMode(
    val storageValue: String,
) {
    Amount(storageValue = "amount"),
    Rate(storageValue = "rate"),
}
