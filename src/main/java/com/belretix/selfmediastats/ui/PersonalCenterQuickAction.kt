/*
 * Defines the five quick-action shortcuts, each with its Chinese display label.
 */
package com.belretix.selfmediastats.ui

enum class PersonalCenterQuickAction(val label: String) {
    Messages("消息"),
    Badges("创作徽章"),
    Points("我的积分"),
    Calendar("排期日历"),
    Opportunities("精选商机"),
}
