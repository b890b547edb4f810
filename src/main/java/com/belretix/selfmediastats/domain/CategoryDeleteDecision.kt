/*
 * Outcome of removing a category: delete outright, or deactivate when it is still referenced.
 */
package com.belretix.selfmediastats.domain

enum class CategoryDeleteDecision { Delete, Deactivate }
