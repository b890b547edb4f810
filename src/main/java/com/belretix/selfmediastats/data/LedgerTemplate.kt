/*
 * Maps each ledger template to its stored string and back.
 */
package com.belretix.selfmediastats.data

enum class LedgerTemplate(val storageValue: String) {
    SelfMedia("self_media"),
    General("general");

    companion object {
        // 未知值回退为自媒体模板。
        fun fromStorage(value: String): LedgerTemplate = entries.find { it.storageValue == value } ?: SelfMedia
    }
}
