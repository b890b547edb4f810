/*
 * Rounds a Double to cents, e.g. 12.3456 becomes 12.35.
 */
package com.belretix.selfmediastats.domain

import kotlin.math.round

internal fun Double.roundMoney(): Double = round(this * 100.0) / 100.0
