/*
 * Primary card actions, each carrying the label shown for its button.
 */
package com.belretix.selfmediastats.ui

enum class ProjectPrimaryAction(val label: String) {
    Start("开始执行"),
    CompleteExecution("完成交付"),
    RecordReceipt("记录收款"),
    Archive("归档"),
    None(""),
}
