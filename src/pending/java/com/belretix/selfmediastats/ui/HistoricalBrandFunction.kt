package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to normalizedBrand, located by class name, so renaming that file or function
 * fails when first loaded.
 */
internal object HistoricalBrandFunction :
    FunctionReferenceImpl(1, Class.forName("com.belretix.selfmediastats.ui.MonthlyStatisticsPresentationKt"), "normalizedBrand", "normalizedBrand(Lcom/belretix/selfmediastats/data/Deal;)Ljava/lang/String;", 1),
    Function1<Deal, String> {
    override fun invoke(deal: Deal): String = normalizedBrand(deal)
}
