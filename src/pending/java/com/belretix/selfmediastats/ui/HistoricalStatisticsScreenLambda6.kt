/*
 * Captures the screen's presentation, layout flag, legend registry and callbacks so they can be
 * passed around as a LazyListScope builder function.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope

// Builds the lazy list content of the historical statistics screen.
class HistoricalStatisticsScreenLambda6(
  private val `$presentation`: HistoricalStatisticsPresentation,
  private val `$isAdaptive`: Boolean,
  private val `$legendRegistry`: AnnualAnimationRegistry,
  private val `$onRefresh`: ((Any?, Any?) -> Unit),
  private val `$onSelect`: ((Int) -> Unit),
) : Function1<LazyListScope, Unit> {
  /**
   * Runs whenever the list content is built, passing the captured values in constructor order and
   * then the receiving scope.
   */
  override operator fun invoke(p1: LazyListScope) {
    `historicalStatisticsLambda`(`$presentation`, `$isAdaptive`,
        `$legendRegistry`, `$onRefresh`, `$onSelect`, p1)
  }
}
