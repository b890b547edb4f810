/*
 * Supplies layout and formatting helpers for membership screens: a width-based padding and
 * content-width spec, a modifier that applies scaffold insets except the top, and a date formatter
 * in a fixed zone.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

fun membershipLandingUiSpec(viewportWidthDp: Int): MembershipLandingUiSpec {
    val safeViewportWidth = viewportWidthDp.coerceAtLeast(0)
    val sidePadding = when {
        safeViewportWidth <= 340 -> 14
        safeViewportWidth <= 431 -> 20
        else -> 24
    }
    // Viewport minus both paddings, floored at 0 and capped at 432; e.g. 400 dp gives 20 padding
    // and 360 width, while 500 dp gives 24 and 432.
    val contentWidth = minOf(432, (safeViewportWidth - (sidePadding * 2)).coerceAtLeast(0))
    return MembershipLandingUiSpec(
        sidePaddingDp = sidePadding,
        contentWidthDp = contentWidth,
    )
}

@Composable
fun Modifier.membershipEdgeToEdgePadding(padding: PaddingValues): Modifier {
    // Start and end are resolved against the layout direction, so right-to-left layouts swap them.
    val direction = LocalLayoutDirection.current
    return this.padding(
        start = padding.calculateStartPadding(direction),
        end = padding.calculateEndPadding(direction),
        bottom = padding.calculateBottomPadding(),
    )
}

fun formatMembershipDateTime(value: Instant): String =
    MembershipDateTimeFormatter.format(value.atZone(MembershipZone))

private val MembershipDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")

/**
 * Dates always render in this zone, whatever the device zone is.
 */
private val MembershipZone: ZoneId = ZoneId.of("Asia/Shanghai")
