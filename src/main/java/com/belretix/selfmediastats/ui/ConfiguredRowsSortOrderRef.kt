/*
 * A private KProperty1 singleton that delegates every member to the CategoryOption::sortOrder
 * reference.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption

import kotlin.reflect.KProperty1

private object ConfiguredRowsSortOrderRef : KProperty1<CategoryOption, Int> by CategoryOption::sortOrder
