/*
 * Declares two amount bases, Actual and Order, with no further properties.
 */
package com.belretix.selfmediastats.domain

enum class ReportAmountBasis { Actual, Order }
