/*
 * Pairs a label with a count, shown as one personal-center statistic.
 */
package com.belretix.selfmediastats.ui

data class PersonalCenterMetric(val label: String, val value: Int)
