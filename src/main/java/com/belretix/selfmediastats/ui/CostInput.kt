/*
 * Five cost input keys: two rates, one amount, general mode and value.
 */
package com.belretix.selfmediastats.ui

enum class CostInput { RebateRate, PlatformCommissionRate, OtherCostAmount, GeneralMode, GeneralValue }
