/*
 * Lists the events that move the detail page between viewing and editing.
 */
package com.belretix.selfmediastats.ui

/**
 * 详情页与编辑态相互转换的显式事件。
 */
enum class ProjectDetailEditEvent {
    EditRequested,
    Cancelled,
    Saved,
    SystemBack,
}
