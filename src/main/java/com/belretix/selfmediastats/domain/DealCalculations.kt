/*
 * Defines the platform and format choice lists and derives default commission rates and net
 * received amounts for deals. A default rate applies only to commissionable formats on one of
 * three mapped platforms; every other case gets 0.0. DealCalculations forwards to the top-level
 * rate functions and rounds money to cents.
 */
package com.belretix.selfmediastats.domain

val cooperationPlatformOptions: List<String> = listOf(
    "小红书",
    "抖音/巨量星图",
    "B站/花火",
    "视频号/腾讯互选",
    "快手/磁力聚星",
    "微博",
    "其他",
)

val cooperationFormatOptions: List<String> = listOf(
    "报备图文",
    "报备视频",
    "非报备图文",
    "非报备视频",
    "置换",
    "其他",
)

/**
 * Non-reported formats and swaps are left out, so their default commission is zero.
 */
private val commissionableFormats = setOf("报备图文", "报备视频", "其他")

private val defaultCommissionRates = mapOf(
    "小红书" to 0.10,
    "抖音/巨量星图" to 0.05,
    "视频号/腾讯互选" to 0.05,
)

fun isCommissionVisible(contentFormat: String?): Boolean =
    contentFormat?.trim() in commissionableFormats

/**
 * Both inputs are trimmed: "小红书" with "报备视频" gives 0.10, but with "置换" it gives 0.0.
 */
fun defaultPlatformCommissionRate(platform: String?, contentFormat: String?): Double =
    if (isCommissionVisible(contentFormat)) defaultCommissionRates[platform?.trim()] ?: 0.0 else 0.0

/**
 * Treats the single value as a platform and assumes a commissionable format.
 */
fun defaultPlatformCommissionRate(paymentMethod: String?): Double =
    defaultPlatformCommissionRate(paymentMethod, "报备图文")

object DealCalculations {
    // Package-qualified so the top-level functions are called, not these members.
    fun defaultPlatformCommissionRate(paymentMethod: String?): Double =
        com.belretix.selfmediastats.domain.defaultPlatformCommissionRate(paymentMethod)

    fun defaultPlatformCommissionRate(platform: String?, contentFormat: String?): Double =
        com.belretix.selfmediastats.domain.defaultPlatformCommissionRate(platform, contentFormat)

    // Example: amount 1000, rebate 0.1, commission 0.05 and otherCost 20 give 1000*0.85-20 =
    // 830.0; a manual amount replaces this and is only rounded.
    fun calculateReceivedAmount(
        amount: Double,
        rebateRate: Double,
        commissionRate: Double,
        otherCost: Double,
        manualReceivedAmount: Double?,
    ): Double =
        manualReceivedAmount?.roundMoney() ?: (amount * (1 - rebateRate - commissionRate) - otherCost).roundMoney()

    // Rounds to two decimals with kotlin.math.round, which sends exact halves to the even
    // neighbour.
    private fun Double.roundMoney(): Double = kotlin.math.round(this * 100.0) / 100.0
}
