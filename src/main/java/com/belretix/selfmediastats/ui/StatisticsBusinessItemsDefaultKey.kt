/*
 * Key function that ignores its argument and always returns null.
 */
package com.belretix.selfmediastats.ui

private object StatisticsBusinessItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
