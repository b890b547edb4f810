package com.belretix.selfmediastats.domain

enum class TodoCategory(val label: String) {
    Script("开始执行"), Material("完成执行"), Editing("确认交付"), Publish("记录收款"), Settlement("归档项目"), SettlementDate("补充历史收款记录")
}
