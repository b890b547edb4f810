/*
 * Ledger modes keyed by wire string, matched exactly and case-sensitively.
 */
package com.belretix.selfmediastats.points

/**
 * 积分流水类型。
 *
 * @property wireValue 远端接口使用的业务值。
 */
enum class PointsLedgerMode(val wireValue: String) {
  Manual("manual"),
  Automatic("automatic"),
  Redemption("redemption");

  companion object {
    fun fromWireValue(value: String): PointsLedgerMode {
      // Unknown or differently cased values, such as "Manual", fall back to Automatic.
      return entries.firstOrNull { it.wireValue == value } ?: Automatic
    }
  }
}
