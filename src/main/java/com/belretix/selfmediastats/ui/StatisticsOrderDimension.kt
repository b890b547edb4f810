/*
 * Which order attribute, platform or brand, a statistics filter groups by.
 */
package com.belretix.selfmediastats.ui

enum class StatisticsOrderDimension { Platform, Brand }
