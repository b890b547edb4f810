/*
 * Captures the screen's content padding, five callbacks and a flags value, so that
 * unifiedMineScreenContent can be run again with just a composer and changed flags.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer

internal class UnifiedMineScreenLambda(
    private val contentPadding: PaddingValues,
    private val onFirst: () -> Unit,
    private val onSecond: () -> Unit,
    private val onThird: () -> Unit,
    private val onFourth: () -> Unit,
    private val onFifth: () -> Unit,
    private val flags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) = unifiedMineScreenContent(contentPadding,onFirst,onSecond,onThird,onFourth,onFifth,flags,composer,changed)
}
