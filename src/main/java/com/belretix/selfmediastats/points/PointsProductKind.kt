/*
 * Product kinds keyed by wire string, matched exactly.
 */
package com.belretix.selfmediastats.points

/**
 * 积分商品类型。
 *
 * @property wireValue 服务端类型值。
 */
enum class PointsProductKind(val wireValue: String) {
  Membership("membership"),
  Consumable("consumable"),
  Permanent("permanent");

  companion object {
    fun fromWireValue(value: String): PointsProductKind {
      // Unrecognised values, such as "Membership", fall back to Permanent rather than failing.
      return entries.firstOrNull { it.wireValue == value } ?: Permanent
    }
  }
}
