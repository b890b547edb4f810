/*
 * Maps sync entity kinds to their wire strings, and fromWireValue does an exact, case-sensitive
 * match that throws IllegalStateException for unknown values.
 */
package com.belretix.selfmediastats.sync

enum class CloudEntityType(val wireValue: String) {
    Ledger("ledger"),
    Category("category"),
    Project("project"),
    Receipt("receipt"),
    CreatorAccount("creator_account");

    companion object {
        fun fromWireValue(value: String): CloudEntityType {
            return entries.firstOrNull { it.wireValue == value }
                ?: error("不支持的云同步数据类型：$value")
        }
    }
}
