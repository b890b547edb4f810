/*
 * Selects between two cost layouts, SelfMediaBreakdown and GeneralSingle.
 */
package com.belretix.selfmediastats.domain

enum class CostLayout {
    SelfMediaBreakdown,
    GeneralSingle,
}
