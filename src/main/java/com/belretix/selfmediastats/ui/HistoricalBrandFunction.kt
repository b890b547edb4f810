/*
 * Exposes a Deal's normalized brand as a reusable function value, and a null result is returned
 * unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

/**
 * Forwards to normalizedBrand.
 */
internal object HistoricalBrandFunction : Function1<Deal, String?> {
    override fun invoke(deal: Deal): String? = deal.normalizedBrand()
}
