/*
 * Draws the label of the feedback submit button inside the button's row and chooses its text from
 * the isSubmitting flag captured at construction. The field is immutable, so the label switches
 * only when a new instance with a different flag is composed.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class UnifiedFeedbackButtonLabel(
    private val isSubmitting: Boolean,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skip when no input changed and the composer allows skipping
        if
            ((changed and 0x11 == 0x10
                    && composer.skipping)
        ) {
            composer.skipToGroupEnd()
        }
        else{
            if(isTraceInProgress()) {
                traceEventStart(
                    -1315825983,
                    changed,
                    -1,
                    "com.belretix.selfmediastats.ui.UnifiedFeedbackScreen.<anonymous>.<anonymous> (UnifiedMineScreens.kt:497)"
                )
            }
            // While isSubmitting is true the label reads 提交中… (submitting), otherwise 提交反馈 (submit
            // feedback). Both are drawn bold through OemFontWeights.bold.
            Text(
                text = if (isSubmitting) {
                    "提交中…"
                }
                else{
                    "提交反馈"
                },
                null,
                0L,
                0L,
                null,
                fontWeight = OemFontWeights.bold,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                196608,
                0,
                131038
            )
            if(isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
