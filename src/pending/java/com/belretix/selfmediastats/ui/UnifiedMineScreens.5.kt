package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Stateless screen: the caller owns every field value and the submit state, and receives changes
 * through the callbacks.
 */
@Composable
fun UnifiedFeedbackScreen(
    padding: PaddingValues,
    category: String,
    content: String,
    contact: String,
    isSubmitting: Boolean,
    errorMessage: String?,
    onCategoryChanged: (String) -> Unit,
    onContentChanged: (String) -> Unit,
    onContactChanged: (String) -> Unit,
    onBack: () -> Unit,
    onSubmit: () -> Unit
) {
    val categories = listOf("流程建议", "字段建议", "视觉建议", "问题反馈", "更新建议")
    UnifiedMineScaffold(
        title = "意见反馈",
        values = padding,
        onBack = onBack,
        floatingButton = {
            Button(
                onClick = onSubmit,
                enabled = content.isNotBlank() && !isSubmitting,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = unifiedAppPrimary)
            ) {
                unifiedFeedbackSubmitLabel(isSubmitting)
            }
        }
    ) {
        item { unifiedFeedbackHeader() }
        item {
            unifiedFeedbackCategoryRow(categories, category, isSubmitting, onCategoryChanged)
        }
        item { unifiedFeedbackContentField(content, isSubmitting, onContentChanged) }
        item { unifiedFeedbackContactField(contact, isSubmitting, onContactChanged) }
        // The error row is added only when a message is present, so a null message leaves no empty
        // row.
        errorMessage?.let { message ->
            item { unifiedFeedbackErrorText(message) }
        }
        item { unifiedFeedbackFooter() }
    }
}
@Composable
fun UnifiedHelpScreen(padding: PaddingValues, onBack: () -> Unit, onFeedback: () -> Unit) {
    // Each section is a title paired with question-to-answer pairs; the question text also serves
    // as the expansion key.
    val flowItems = "商单流程" to listOf(
        "流程状态如何推进？" to "项目确认、执行、交付、收款、归档会同步到首页待办。",
        "首页会展示哪些项目？" to "首页展示全部未归档项目，不受月份限制；归档后进入历史项目。",
        "发布链接什么时候填写？" to "自媒体项目可在交付时填写一个或多个平台链接，归档后仍可查看。",
        "收款后项目在哪里？" to "足额收款后可归档，详情页仍保留发布链接和每笔收款记录。"
    )
    val moneyItems = "金额与统计" to listOf(
        "实际收入和订单收入有什么区别？" to "订单收入按合作确认日期归属，未填写时使用创建日期；实际收入按实际收款日期归属。",
        "订单收入如何归属月份？" to "订单收入按合作确认日期归属；跨月执行不会改变订单收入月份。",
        "实际收入如何归属月份？" to "实际收入按实际收款日期归属；收款发生在哪个月，就计入哪个月。",
        "返点和平台费如何计算？" to "到手金额由订单金额、返点和平台服务费共同计算。",
        "年度报表与历年总览" to "年度报表展示所选年份的十二个月；历年总览展示各年份累计趋势。",
        "报表默认口径" to "偏好只影响报表趋势、构成和排行；首页固定使用当前执行口径。"
    )
    val dataItems = "数据管理" to listOf(
        "如何使用导入模板？" to "先下载空白模板，按字段填写后再从设置中导入。",
        "导出文件保存在哪里？" to "导出时由 Android 文件选择器决定文件名和保存目录。",
        "误删商单如何恢复？" to "在设置的回收站中恢复，永久删除后无法找回。",
        "归档规则是什么？" to "项目完成收款后可归档，详情、交付信息和收款记录仍会保留。"
    )
    val sections = listOf(flowItems, moneyItems, dataItems)
    // The first question of the first section starts expanded.
    var expandedQuestion = remember { mutableStateOf(flowItems.second.first().first) }
    UnifiedMineScaffold(
        title = "使用帮助",
        values = padding,
        onBack = onBack
    ) {
        // Every section receives the same state object, so all sections share one
        // expanded-question value.
        sections.forEach { (sectionTitle, faqItems) ->
            item {
                unifiedHelpSection(sectionTitle, faqItems, expandedQuestion)
            }
        }
        item {
            unifiedHelpFeedbackButton(onFeedback)
        }
    }
}
