/*
 * Stores every argument of one row so that the row can be drawn again later as a plain function of
 * a composer and change flags. invoke forwards the stored values in declaration order to
 * unifiedMineRow, followed by the new composer and changed value.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal class UnifiedMineRowLambda(
    private val icon: ImageVector,
    private val title: String,
    private val subtitle: String?,
    private val iconTint: Color,
    private val trailingText: String?,
    private val trailingTint: Color,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val trailing: @Composable (() -> Unit)?,
    private val changedBits: Int,
    private val changedBits2: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * changedBits and changedBits2 are the flags fixed at construction, while changed comes from
     * each new call, so unifiedMineRow receives both sets.
     */
    override fun invoke(composer: Composer, changed: Int) = unifiedMineRow(
        icon,
        title,
        subtitle,
        iconTint,
        trailingText,
        trailingTint,
        enabled,
        onClick,
        trailing,
        changedBits,
        changedBits2,
        composer,
        changed
    )
}
