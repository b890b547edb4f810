/*
 * Renders a platform badge for task cards and builds a display title for a deal. The badge maps
 * the platform string to an icon kind, then picks an icon for that kind and a brand tint derived
 * from the same string.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.data.Deal

@Composable
fun TaskCardPlatformMark(platform: String?) {
    val kind = platformIconKind(platform)
    val icon = when (kind) {
        PlatformIconKind.Xiaohongshu -> SmjAppIcons.book
        PlatformIconKind.Douyin -> SmjAppIcons.music
        PlatformIconKind.Bilibili -> SmjAppIcons.video
        // Wechat is split on the raw string: names containing 公众号 get the file icon, others the
        // play icon, and a null platform counts as empty.
        PlatformIconKind.Wechat -> if ((platform ?: "").contains("公众号")) SmjAppIcons.file else SmjAppIcons.play
        PlatformIconKind.Kuaishou -> SmjAppIcons.video
        PlatformIconKind.Weibo -> SmjAppIcons.public
        PlatformIconKind.Zhihu -> SmjAppIcons.message
        PlatformIconKind.Generic -> SmjAppIcons.matrix
    }
    // One tint colors the icon at full strength, the background at 11% alpha and the border at
    // 10%.
    val tint = Color(platformBrandColorArgb(platform))
    Box(
        modifier = Modifier
            .size(44.dp)
            .background(tint.copy(alpha = 0.11f), RoundedCornerShape(14.dp))
            .border(1.dp, tint.copy(alpha = 0.1f), RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // A null or blank platform gets a fixed fallback description instead of empty text.
        Icon(
            imageVector = icon,
            contentDescription = platform?.ifBlank { null } ?: "其他平台",
            modifier = Modifier.size(24.dp),
            tint = tint,
        )
    }
}

/**
 * A null brand or product is dropped before joining, so brand X with a null product yields X. If
 * the joined text is blank, for example when both are null, the fallback title is returned.
 */
fun sketchDealTitle(deal: Deal): String =
    listOfNotNull(deal.brand, deal.product).joinToString(" ").ifBlank { "未命名商单" }
