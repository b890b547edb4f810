/*
 * Builds a deal order that stays stable by matching deals to anchor ids by projectUuid.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

/**
 * 先按 anchorIds 的顺序排列 latest 中仍存在的任务，
 * 其余任务按它们在 latest 中的顺序追加在后面。
 */
fun stableTaskOrder(anchorIds: List<String>, latest: List<Deal>): List<Deal> {
    // If latest has duplicate uuids, only the last deal per uuid can be anchored. The filter below
    // drops all of them from the tail.
    val byUuid = latest.associateBy(Deal::projectUuid)
    val anchorDeals = anchorIds.mapNotNull(byUuid::get)
    val anchoredIds = anchorDeals.asSequence().map(Deal::projectUuid).toHashSet()

    // For example, anchors [b, x, a] and latest [a, b, c] give [b, a, c], because x is missing and
    // skipped.
    return anchorDeals + latest.filterNot { it.projectUuid in anchoredIds }
}
