/*
 * Dimensions for annual business breakdowns: platform or brand.
 */
package com.belretix.selfmediastats.ui

enum class AnnualBusinessDimension {
    Platform,
    Brand,
}
