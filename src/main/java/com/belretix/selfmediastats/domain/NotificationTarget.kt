/*
 * Result of notification routing: either an openable project with its read-only flag, or Missing.
 */
package com.belretix.selfmediastats.domain

// 此文件作用：表示通知点击动作的稳定应用内解析目标。
sealed interface NotificationTarget {
  data class Project(
    val ledgerId: String,
    val projectUuid: String,
    val readOnly: Boolean,
  ) : NotificationTarget

  data object Missing : NotificationTarget
}
