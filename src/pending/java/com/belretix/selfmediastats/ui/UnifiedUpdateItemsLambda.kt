/*
 * Captures two optional update infos, a visual state, action and dismiss callbacks and a motion
 * policy. On invoke it adds the update items to whichever LazyListScope calls it, through
 * unifiedMineUpdateItems.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.belretix.selfmediastats.update.ServerUpdateInfo

internal class UnifiedUpdateItemsLambda(
    private val updateInfo: ServerUpdateInfo?,
    private val visualState: UpdateVisualState,
    private val otherInfo: ServerUpdateInfo?,
    private val onAction: (ServerUpdateInfo) -> Unit,
    private val onDismiss: () -> Unit,
    private val motionPolicy: AppMotionPolicy,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) = unifiedMineUpdateItems(updateInfo,visualState,otherInfo,onAction,onDismiss,motionPolicy,scope)
}
