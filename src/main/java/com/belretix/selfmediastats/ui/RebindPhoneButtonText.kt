package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlin.Unit

// Label of the confirm button; switches to a progress text while the rebind is running.
internal class RebindPhoneButtonText(
    private val isBusy: Boolean
) {
    /**
     * The RowScope receiver is unused, and the label depends only on isBusy, which is fixed per
     * instance.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = if (isBusy) "换绑中…" else "确认换绑",
            fontWeight = OemFontWeights.bold,
        )
    }
}
