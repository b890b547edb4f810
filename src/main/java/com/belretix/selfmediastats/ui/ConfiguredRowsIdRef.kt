/*
 * A private KProperty1 singleton that delegates every member to CategoryOption::id.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption

import kotlin.reflect.KProperty1

private object ConfiguredRowsIdRef : KProperty1<CategoryOption, String> by CategoryOption::id
