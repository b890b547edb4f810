/*
 * Maps a free-text platform name to an icon kind by substring match, then derives a brand ARGB
 * color from that kind, so icon and color always agree.
 */
package com.belretix.selfmediastats.ui

fun platformIconKind(platform: String?): PlatformIconKind {
    val value = platform.orEmpty()
    // The first match wins, so a name containing both 抖音 and 微博 yields Douyin; null or unmatched
    // text gives Generic.
    return when {
        value.contains("小红书", ignoreCase = true) -> PlatformIconKind.Xiaohongshu
        value.contains("抖音", ignoreCase = true) -> PlatformIconKind.Douyin
        value.contains("B站", ignoreCase = true) || value.contains("bilibili", ignoreCase = true) -> PlatformIconKind.Bilibili
        value.contains("视频号", ignoreCase = true) ||
            value.contains("公众号", ignoreCase = true) ||
            value.contains("微信", ignoreCase = true) -> PlatformIconKind.Wechat
        value.contains("快手", ignoreCase = true) -> PlatformIconKind.Kuaishou
        value.contains("微博", ignoreCase = true) -> PlatformIconKind.Weibo
        value.contains("知乎", ignoreCase = true) -> PlatformIconKind.Zhihu
        else -> PlatformIconKind.Generic
    }
}

/**
 * The colors are opaque 32-bit ARGB values held in Long, because a value such as 0xFF111111
 * exceeds Int's positive range.
 */
fun platformBrandColorArgb(platform: String?): Long =
    when (platformIconKind(platform)) {
        PlatformIconKind.Xiaohongshu -> 0xFFFF2442L
        PlatformIconKind.Douyin -> 0xFF111111L
        PlatformIconKind.Bilibili -> 0xFF00AEECL
        PlatformIconKind.Wechat -> 0xFF07C160L
        PlatformIconKind.Kuaishou -> 0xFFFF5000L
        PlatformIconKind.Weibo -> 0xFFE6162DL
        PlatformIconKind.Zhihu -> 0xFF056DE8L
        PlatformIconKind.Generic -> 0xFF1677FFL
    }
