/*
 * Personal-center menu entries, each with a display title; none sets the optional subtitle, which
 * stays null.
 */
package com.belretix.selfmediastats.ui

enum class PersonalCenterListAction(
    val title: String,
    val subtitle: String? = null
) {
    AccountMatrix("账号矩阵"),
    LedgerManagement("账本管理"),
    DataExport("数据管理"),
    Settings("设置"),
    Security("设备锁"),
    Help("使用帮助"),
    Feedback("意见反馈"),
    About("关于芝麻商单"),
    Update("检查更新")
}
