/*
 * Holds the app's fixed Compose color palette as a singleton, grouped by role: backgrounds,
 * actions, text, icons, borders, states, business and membership. Many entries alias earlier ones
 * instead of repeating a value, so editing a base color changes every alias that points at it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

object SmjAppColors {
    // 结构背景层级。
    val backgroundApp = Color(0xFFF4F7FB)          // 全局页面背景。
    val backgroundSurface = Color(0xFFFFFFFF)      // 普通内容卡片。
    val backgroundSubtle = Color(0xFFF7F8FA)       // 次级分组、列表块、弱背景。
    val backgroundElevated = Color(0xFFFFFFFF)     // 浮层、气泡、选中态卡片。

    // 行动和品牌。
    val actionPrimary = Color(0xFF087CF0)          // 主操作。
    val actionPrimaryHighlight = Color(0xFF3491FA) // 主按钮渐变高光。
    val actionPrimaryPressed = Color(0xFF0066CC)   // 主按钮按压态。
    val actionPrimarySoft = Color(0xFFE8F3FF)      // 选中背景、轻强调块。
    /**
     * This has the same value as borderDefault but is a separate literal, so changing one leaves
     * the other as it is.
     */
    val actionDisabled = Color(0xFFC9CDD4)         // 禁用主按钮。
    val brandAccentTeal = Color(0xFF30CFB6)        // 品牌辅助色。

    // 文本。
    val textPrimary = Color(0xFF0F172A)            // 标题和正文。
    /**
     * It must stay below textPrimary because it copies it. At 48% alpha it dims the content behind
     * modals.
     */
    val modalScrim = textPrimary.copy(alpha = 0.48f)
    val textSecondary = Color(0xFF64748B)          // 次级说明、弱标记。
    val textTertiary = Color(0xFF94A3B8)           // 禁用文字、辅助元信息。
    val textOnPrimary = Color(0xFFFFFFFF)          // 主按钮白色文字。
    /**
     * These aliases reuse earlier values, so each must stay declared below its base.
     */
    val textLink = actionPrimary                   // 文字链接。
    val textMuted = textTertiary                   // 弱化说明文字。
    val textInverse = textOnPrimary                // 深色底上的反白文字。
    val actionPrimaryText = actionPrimary          // 浅品牌底上的品牌色文字。
    val actionPrimaryStrong = actionPrimaryPressed // 加重的品牌色文字。

    // 图标。
    val iconPrimary = textPrimary
    val iconSecondary = textSecondary
    val iconBrand = textLink

    // 分隔线和边框。
    val borderDefault = Color(0xFFC9CDD4)          // 输入框、按钮、卡片边界。
    val borderSubtle = Color(0xFFE5E6EB)           // 弱分割和薄边框。
    val divider = borderSubtle                     // 列表分隔线。

    // 状态色。
    val stateSuccess = Color(0xFF00B42A)
    val stateSuccessSoft = Color(0xFFE8FFEA)
    val stateWarning = Color(0xFFFF7D00)
    val stateWarningSoft = Color(0xFFFFF7E8)
    val textOnWarning = stateWarning               // 警告浅底上的文字。
    val stateDanger = Color(0xFFF53F3F)
    val stateDangerSoft = Color(0xFFFFECE8)
    val stateNeutral = Color(0xFF86909C)           // 中性标签字色。
    val stateNeutralSoft = Color(0xFFF2F3F5)        // 中性标签背景。

    // 业务语义色。
    val businessAssist = Color(0xFF722ED1)
    val businessAssistSoft = Color(0xFFF5E8FF)

    // 会员视觉。
    val membershipInk = Color(0xFF120F09)
    val membershipGold = Color(0xFFD5A84A)
    val membershipGoldSoft = Color(0xFFFFF7E8)
}
