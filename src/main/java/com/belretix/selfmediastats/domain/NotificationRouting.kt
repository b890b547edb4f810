/*
 * Resolves a notification's ledger id and project uuid to a NotificationTarget. The result is
 * Missing unless the ledger is in the access list and the (ledgerId, projectUuid) pair is among
 * the visible projects.
 */
package com.belretix.selfmediastats.domain

// 此文件作用：解析通知点击后的目标项目，并处理账本缺失与权限一致性校验。
object NotificationRouting {
  const val ExtraLedgerId = "ledgerId"
  const val ExtraProjectUuid = "projectUuid"
  const val ExtraDestination = "destination"

  fun resolve(
    ledgerId: String,
    projectUuid: String,
    ledgers: List<LedgerRouteAccess>,
    visibleProjects: Set<Pair<String, String>>,
  ): NotificationTarget {
    val ledger = ledgers.find { it.ledgerId == ledgerId } ?: return NotificationTarget.Missing
    return if (ledgerId to projectUuid in visibleProjects) {
      // readOnly comes from the matched ledger entry, so the permission follows the ledger, not
      // the project.
      NotificationTarget.Project(ledgerId, projectUuid, ledger.readOnly)
    } else {
      NotificationTarget.Missing
    }
  }
}
