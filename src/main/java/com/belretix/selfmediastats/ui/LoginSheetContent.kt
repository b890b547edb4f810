/*
 * Lays out the body of a login bottom sheet as a callable object. A fixed-height header holds a
 * centered drag handle, an optional centered title and a close button, and the caller's content
 * follows in a vertically scrolling column. LoginSheet builds one from its own arguments and
 * invokes it inside the sheet's Surface. The close button shares dismissEnabled and onDismiss with
 * the sheet's backdrop.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

/**
 * Implements the composable function type, so callers create an instance and invoke it at once; a
 * fresh instance is made on each recomposition.
 */
internal class LoginSheetContent(
    private val content: @Composable ColumnScope.() -> Unit,
    private val title: String?,
    private val onDismiss: () -> Unit,
    private val dismissEnabled: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Navigation-bar padding is applied before verticalScroll, so the inset stays outside the
        // scrolled area. The padding after it is part of the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SmjAppSizes.pageHorizontal)
                .padding(top = SmjAppSpacing.space12, bottom = SmjAppSpacing.space20),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header is one touch target tall, and each child sets its own alignment inside
            // it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget),
                contentAlignment = Alignment.TopStart
            ) {
                // Drag handle
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .width(SmjAppSpacing.space32 + SmjAppSpacing.space4)
                        .height(SmjAppSpacing.space4)
                        .clip(RoundedCornerShape(SmjAppRadii.full))
                        .background(SmjAppColors.borderDefault)
                )
                // A null title leaves only the handle and the close button in the header.
                if (title != null) {
                    Text(
                        text = title,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = SmjAppSizes.touchTarget),
                        style = SmjAppTextStyles.pageTitle,
                        color = SmjAppColors.textPrimary,
                        textAlign = TextAlign.Center
                    )
                }
                // Disabled by the same flag that blocks backdrop taps, so both ways of dismissing
                // are locked together while busy.
                IconButton(
                    onClick = onDismiss,
                    enabled = dismissEnabled,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(SmjAppSizes.touchTarget)
                        .testTag("login_sheet_close")
                ) { Text("×") }
            }
            // Content runs in this Column's ColumnScope, below the header.
            content()
        }
    }
}
