package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

object SmjAppColors {
    // 结构背景层级。
    val BackgroundApp = Color(0xFFF4F7FB)          // 全局页面背景。
    val BackgroundSurface = Color(0xFFFFFFFF)      // 普通内容卡片。
    val BackgroundSubtle = Color(0xFFF7F8FA)       // 次级分组、列表块、弱背景。
    /**
     * Same white as BackgroundSurface, kept as its own token.
     */
    val BackgroundElevated = Color(0xFFFFFFFF)     // 浮层、气泡、选中态卡片。

    // 行动和品牌。
    val ActionPrimary = Color(0xFF087CF0)          // 主操作。
    val ActionPrimaryHighlight = Color(0xFF3491FA) // 主按钮渐变高光。
    val ActionPrimaryPressed = Color(0xFF0066CC)   // 主按钮按压态。
    val ActionPrimarySoft = Color(0xFFE8F3FF)      // 选中背景、轻强调块。
    val ActionDisabled = Color(0xFFC9CDD4)         // 禁用主按钮。
    val BrandAccentTeal = Color(0xFF30CFB6)        // 品牌辅助色。

    // 文本。
    val TextPrimary = Color(0xFF0F172A)            // 标题和正文。
    /**
     * Derived from TextPrimary at 48% alpha, so changing the text color also changes the scrim.
     */
    val ModalScrim = TextPrimary.copy(alpha = 0.48f)
    val TextSecondary = Color(0xFF64748B)          // 次级说明、弱标记。
    val TextTertiary = Color(0xFF94A3B8)           // 禁用文字、辅助元信息。
    val TextOnPrimary = Color(0xFFFFFFFF)          // 主按钮白色文字。
    /**
     * Aliases ActionPrimary, and IconBrand aliases this, so one primary change recolors links and
     * brand icons.
     */
    val TextLink = ActionPrimary                   // 文字链接。

    // 图标。
    val IconPrimary = TextPrimary
    val IconSecondary = TextSecondary
    val IconBrand = TextLink

    // 分隔线和边框。
    val BorderDefault = Color(0xFFC9CDD4)          // 输入框、按钮、卡片边界。
    val BorderSubtle = Color(0xFFE5E6EB)           // 弱分割和薄边框。

    // 状态色。
    val StateSuccess = Color(0xFF00B42A)
    val StateSuccessSoft = Color(0xFFE8FFEA)
    val StateWarning = Color(0xFFFF7D00)
    val StateWarningSoft = Color(0xFFFFF7E8)
    val StateDanger = Color(0xFFF53F3F)
    val StateDangerSoft = Color(0xFFFFECE8)
    val StateNeutral = Color(0xFF86909C)           // 中性标签字色。
    val StateNeutralSoft = Color(0xFFF2F3F5)        // 中性标签背景。

    // 业务语义色。
    val BusinessAssist = Color(0xFF722ED1)
    val BusinessAssistSoft = Color(0xFFF5E8FF)

    // 会员视觉。
    val MembershipInk = Color(0xFF120F09)
    val MembershipGold = Color(0xFFD5A84A)
    val MembershipGoldSoft = Color(0xFFFFF7E8)
}
