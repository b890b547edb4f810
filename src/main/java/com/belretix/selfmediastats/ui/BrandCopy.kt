/*
 * Holds the fixed brand name, promise and positioning text as constants.
 */
package com.belretix.selfmediastats.ui

object BrandCopy {
    const val Name = "芝麻商单"
    const val Promise = "一笔回款不漏，一单利润算清"
    const val Positioning = "自由职业者商单回款与结算助手"
}
