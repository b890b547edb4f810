package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * Builds a 24dp icon over a 48-unit viewport, so every path coordinate is drawn at half size.
 */
private fun arcoIcon(name: String, vararg paths: ArcoPathSpec): ImageVector {
    val builder = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 48f,
        viewportHeight = 48f,
    )
    // Paths are added in order, so later paths paint over earlier ones; an empty list yields an
    // empty icon.
    paths.forEach { spec ->
        builder.addPath(
            pathData = PathParser().parsePathString(spec.data).toNodes(),
            fill = if (spec.fill) SolidColor(Color.Black) else null,
            stroke = if (spec.stroke) SolidColor(Color.Black) else null,
            strokeLineWidth = spec.strokeWidth,
            strokeLineCap = spec.strokeLineCap,
            strokeLineJoin = spec.strokeLineJoin,
        )
    }
    return builder.build()
}
