/*
 * Maps each ledger template to fixed display strings and answers two UI questions: whether a
 * deletion may be confirmed and whether the top switcher shows. Every function here is pure.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.LedgerWriteAccess

object LedgerPresentation {
    /**
     * The strings fill LedgerTemplateComparison by position, so reordering them moves text into a
     * different field.
     */
    fun templateComparison(template: LedgerTemplate): LedgerTemplateComparison =
        when (template) {
            LedgerTemplate.SelfMedia -> LedgerTemplateComparison(
                "自媒体博主和内容创作者",
                "合作品牌 · 合作平台 · 合作形式 · 发布链接",
                "返点 · 平台抽佣 · 其他成本",
                "包含账号矩阵",
                "我的自媒体账本"
            )
            LedgerTemplate.General -> LedgerTemplateComparison(
                "设计、开发、咨询等自由职业者",
                "客户 · 服务类型 · 项目类型 · 交付情况",
                "一个金额或比例成本",
                "不显示账号矩阵",
                "自由职业项目"
            )
        }

    /**
     * The strings are also positional here, four of them; the newline splits the description
     * across two lines.
     */
    fun templateCard(template: LedgerTemplate): LedgerTemplateCardPresentation =
        when (template) {
            LedgerTemplate.SelfMedia -> LedgerTemplateCardPresentation(
                "内容创作",
                "自媒体模板",
                "适合博主与内容创作者\n品牌合作、发布与账号矩阵",
                "含账号矩阵"
            )
            LedgerTemplate.General -> LedgerTemplateCardPresentation(
                "自由职业",
                "通用模板",
                "适合设计、开发与咨询\n客户项目、交付与成本管理",
                "轻量项目字段"
            )
        }

    /**
     * Confirmation needs Editable access and an exact, case-sensitive name match, so a typed
     * trailing space fails.
     */
    fun canConfirmDeletion(
        ledgerName: String,
        typedName: String,
        writeAccess: LedgerWriteAccess
    ): Boolean = writeAccess == LedgerWriteAccess.Editable && ledgerName == typedName

    /**
     * The switcher is hidden for zero or one ledger and shown from two upward.
     */
    fun showTopSwitcher(ledgerCount: Int): Boolean = ledgerCount > 1
}
