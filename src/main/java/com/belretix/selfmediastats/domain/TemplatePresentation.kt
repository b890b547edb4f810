/*
 * Maps each ledger template to a fixed set of Chinese field labels, default category options, a
 * cost layout and a creator-account flag; forTemplate builds a new TemplateLabels on every call
 * and keeps no shared state.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.LedgerTemplate

object TemplatePresentation {
    /**
     * The when has no else, so adding a LedgerTemplate value stops this from compiling until a
     * matching branch is added here.
     */
    fun forTemplate(template: LedgerTemplate): TemplateLabels = when (template) {
        // Of the two branches, only this one shows creator accounts and uses the
        // SelfMediaBreakdown cost layout; its primary defaults list publishing platforms.
        LedgerTemplate.SelfMedia -> TemplateLabels(
            counterparty = "合作品牌",
            projectName = "产品／合作主题",
            contact = "PR",
            primaryCategory = "合作平台",
            secondaryCategory = "合作形式",
            confirmationTime = "合作时间",
            deadline = "交稿时间",
            delivery = "发布链接",
            showCreatorAccounts = true,
            costLayout = CostLayout.SelfMediaBreakdown,
            primaryDefaults = listOf("小红书", "抖音／巨量星图", "B站／花火", "视频号／腾讯互选", "快手／磁力聚星", "微博", "其他"),
            secondaryDefaults = listOf("报备图文", "报备视频", "非报备图文", "非报备视频", "置换", "其他")
        )
        // Both branches end their default lists with the same catch-all entry.
        LedgerTemplate.General -> TemplateLabels(
            counterparty = "客户",
            projectName = "项目名称",
            contact = "联系人",
            primaryCategory = "服务类型",
            secondaryCategory = "项目类型",
            confirmationTime = "确认时间",
            deadline = "截止时间",
            delivery = "交付情况",
            showCreatorAccounts = false,
            costLayout = CostLayout.GeneralSingle,
            primaryDefaults = listOf("设计", "写作／文案", "摄影／视频", "开发／技术", "咨询", "运营", "其他"),
            secondaryDefaults = listOf("一次性项目", "长期合作", "顾问服务", "维护服务", "其他")
        )
    }
}
