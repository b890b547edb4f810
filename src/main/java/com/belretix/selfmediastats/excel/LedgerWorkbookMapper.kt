/*
 * Defines the sheet names, column headers and accepted header aliases for a ledger workbook under
 * the SelfMedia and General templates. It also checks whether an imported sheet's cost columns
 * belong to the chosen template. Callers pick headers and aliases by passing a LedgerTemplate. The
 * checker compares the sheet's header set against the other template's cost columns.
 */
package com.belretix.selfmediastats.excel

import com.belretix.selfmediastats.data.LedgerTemplate

object LedgerWorkbookMapper {
    const val ProjectSheet = "项目表"
    const val ReceiptSheet = "收款记录表"
    const val CategorySheet = "类型配置表"

    /**
     * Lists the three sheets in order: project, receipt, category.
     */
    val sheetNames = listOf(ProjectSheet, ReceiptSheet, CategorySheet)

    val receiptHeaders = listOf("收款ID", "项目ID", "收款金额", "收款日期", "备注")

    val categoryHeaders = listOf("类型ID", "类型级别", "类型名称", "排序", "是否启用")

    /**
     * Each alias set lists the header spellings accepted for one column; some sets hold both
     * full-width and ASCII slash forms of the same name.
     */
    val primaryAliases = setOf("合作平台", "服务类型")
    val secondaryAliases = setOf("合作形式", "项目类型")
    val counterpartyAliases = setOf("合作品牌", "客户")
    val projectAliases = setOf("产品／合作主题", "产品/合作主题", "项目名称")
    val selfMediaDeliveryAliases = setOf("发布链接", "发布信息／链接", "发布信息/链接", "交付信息")
    val generalDeliveryAliases = setOf("交付情况")

    private val selfMediaCostHeaders = setOf("返点", "平台抽佣", "其他成本")
    private val generalCostHeaders = setOf("成本输入方式", "成本值")

    /**
     * Both templates are covered, so every LedgerTemplate value maps to exactly one alias set.
     */
    fun deliveryAliases(template: LedgerTemplate): Set<String> =
        when (template) {
            LedgerTemplate.SelfMedia -> selfMediaDeliveryAliases
            LedgerTemplate.General -> generalDeliveryAliases
        }

    /**
     * The two layouts differ mainly in cost columns: SelfMedia has three separate cost columns (16
     * headers in all), while General has an input-method column plus a value column (15 headers in
     * all).
     */
    fun projectHeaders(template: LedgerTemplate): List<String> =
        when (template) {
            LedgerTemplate.SelfMedia -> listOf(
                "项目ID", "合作品牌", "产品／合作主题", "PR", "合作平台", "合作形式", "合作金额",
                "返点", "平台抽佣", "其他成本", "到手金额", "合作时间", "交稿时间", "发布链接", "当前状态", "备注"
            )
            LedgerTemplate.General -> listOf(
                "项目ID", "客户", "项目名称", "联系人", "服务类型", "项目类型", "合作金额",
                "成本输入方式", "成本值", "到手金额", "确认时间", "截止时间", "交付情况", "当前状态", "备注"
            )
        }

    // Any cost column belonging to the other template means the sheet does not fit the chosen template.
    fun validateCostShape(headers: Set<String>, template: LedgerTemplate): ImportCostError =
        when (template) {
            // Example: headers containing "成本值" checked as SelfMedia give TemplateMismatch, while
            // headers with no cost column from either set, or an empty set, give None.
            LedgerTemplate.SelfMedia ->
                if (generalCostHeaders.any(headers::contains)) ImportCostError.TemplateMismatch
                else ImportCostError.None
            LedgerTemplate.General ->
                if (selfMediaCostHeaders.any(headers::contains)) ImportCostError.TemplateMismatch
                else ImportCostError.None
        }
}
