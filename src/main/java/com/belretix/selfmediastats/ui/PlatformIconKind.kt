/*
 * Icon categories naming seven platforms, plus a Generic entry.
 */
package com.belretix.selfmediastats.ui

enum class PlatformIconKind {
    Xiaohongshu,
    Douyin,
    Bilibili,
    Wechat,
    Kuaishou,
    Weibo,
    Zhihu,
    Generic
}
