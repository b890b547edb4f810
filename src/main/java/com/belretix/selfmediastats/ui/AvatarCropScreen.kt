/*
 * Lets the user pan and zoom a picked image inside a circular viewport, then crops it and hands
 * the result to an upload callback. AvatarCropScreen loads a bitmap from the Uri through
 * AvatarImageImporter. It keeps the bitmap, crop transform, saving flag and message as state keyed
 * to that Uri, and shows a loading or error view until both bitmap and transform exist.
 * AvatarCropScreenContent and AvatarCropPreview then draw the image, zoom slider and buttons, and
 * gesture and slider edits flow back through onTransformChange into the transform state.
 * Confirming turns the transform into a source rectangle, imports the cropped image, uploads it,
 * and either navigates back or shows a message built by avatarCropMessage.
 */
package com.belretix.selfmediastats.ui

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.accountcloud.AvatarCropGeometry
import com.belretix.selfmediastats.accountcloud.AvatarCropTransform
import com.belretix.selfmediastats.accountcloud.AvatarImageImporter
import com.belretix.selfmediastats.accountcloud.ImportedAvatar
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Used both as the Canvas size and, converted to pixels, as the viewport for every
 * AvatarCropGeometry call, so the geometry and the drawn circle work on the same square.
 */
private val AvatarCropPreviewSize = 280.dp

@Composable
fun AvatarCropScreen(
    sourceUri: Uri,
    padding: PaddingValues,
    onBack: () -> Unit,
    onUpload: suspend (ImportedAvatar) -> Result<Unit>
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Keyed on context so the importer is rebuilt only when the context changes, and built from
    // the application context.
    val importer = remember(context) { AvatarImageImporter(context.applicationContext) }
    val scope = rememberCoroutineScope()
    val viewportSize = with(density) { AvatarCropPreviewSize.roundToPx() }
    // All of this state is keyed on sourceUri, so a different Uri starts over with no bitmap, no
    // transform, no error and not saving.
    var source by remember(sourceUri) { mutableStateOf<Bitmap?>(null) }
    var transform by remember(sourceUri) { mutableStateOf<AvatarCropTransform?>(null) }
    // Has no meaning of its own; bumping it is what makes the LaunchedEffect below run again for
    // the same Uri.
    var reloadToken by remember(sourceUri) { mutableIntStateOf(0) }
    var saving by remember(sourceUri) { mutableStateOf(false) }
    var message by remember(sourceUri) { mutableStateOf<String?>(null) }

    // Runs on first composition and whenever the Uri or reloadToken changes. The message is
    // cleared first so a retry shows the spinner instead of the old error. On failure, source
    // stays null and the loading view shows the message with a retry button.
    LaunchedEffect(sourceUri, reloadToken) {
        message = null
        runCatching {
            importer.loadCropSource(sourceUri)
        }.onSuccess { loaded ->
            source = loaded
            // The initial scale comes from the same minimumScale call that sets the slider's lower
            // bound, so the slider starts at the bottom of its range.
            transform = AvatarCropTransform(
                AvatarCropGeometry.minimumScale(loaded.width, loaded.height, viewportSize)
            )
        }.onFailure { message = it.avatarCropMessage(reading = true) }
    }

    // Captures the bitmap this effect was started for, so when source changes or the screen leaves
    // composition, the previous bitmap is recycled rather than the new one; the isRecycled check
    // avoids recycling twice.
    DisposableEffect(source) {
        val current = source
        onDispose {
            current?.takeIf { !it.isRecycled }?.recycle()
        }
    }

    // Copied into locals so the delegated state can be smart-cast to non-null, and so the confirm
    // lambda captures the values of this composition.
    val loadedSource = source
    val loadedTransform = transform
    if (loadedSource == null || loadedTransform == null) {
        AvatarCropLoadingContent(
            padding = padding,
            message = message,
            onBack = onBack,
            onRetry = { reloadToken += 1 }
        )
        // While loading or after a load error, only the loading content is composed and nothing
        // below runs.
        return
    }

    // Rebuilt on every recomposition, so it always sees the latest transform. The saving check
    // lets repeated taps start only one upload. The coroutine runs in the composition's scope, so
    // leaving the screen cancels it.
    val confirm = {
        if (!saving) {
            saving = true
            message = null
            scope.launch {
                runCatching {
                    val imported = importer.importCropped(
                        source = loadedSource,
                        bounds = AvatarCropGeometry.sourceRect(
                            imageWidth = loadedSource.width,
                            imageHeight = loadedSource.height,
                            viewportSize = viewportSize,
                            transform = loadedTransform
                        )
                    )
                    // getOrThrow turns a failed Result into an exception, so import errors and
                    // upload errors both reach the same onFailure branch.
                    onUpload(imported).getOrThrow()
                }.onSuccess {
                    // On success saving is left true, which keeps the controls disabled while the
                    // screen is being left.
                    onBack()
                }.onFailure {
                    // On failure saving is reset so the user can adjust and confirm again, and the
                    // error is shown under the slider.
                    saving = false
                    message = it.avatarCropMessage(reading = false)
                }
            }
        }
    }

    // Any user edit to the transform also clears a previous error message.
    AvatarCropScreenContent(
        bitmap = loadedSource,
        padding = padding,
        transform = loadedTransform,
        isSaving = saving,
        message = message,
        onTransformChange = {
            transform = it
            message = null
        },
        onBack = onBack,
        onConfirm = confirm
    )
}

/**
 * Holds no state of its own. It draws from its parameters and reports edits, back and confirm
 * through the callbacks, which makes it usable with fixed values in tests.
 */
@Composable
fun AvatarCropScreenContent(
    bitmap: Bitmap,
    padding: PaddingValues,
    transform: AvatarCropTransform,
    isSaving: Boolean,
    message: String?,
    onTransformChange: (AvatarCropTransform) -> Unit,
    onBack: () -> Unit,
    onConfirm: () -> Unit
) {
    // Enabled only while saving, so system back presses are consumed then and handled normally at
    // all other times.
    BackHandler(enabled = isSaving) {
        // Swallow back presses while saving.
    }
    val density = LocalDensity.current
    val viewportSize = with(density) { AvatarCropPreviewSize.roundToPx() }
    // Recomputed from the bitmap with the same inputs used at load time, so the slider's lower
    // bound equals the initial scale. For example, a minimum of 0.5 gives a range of 0.5 to 2.0.
    val minimumScale = AvatarCropGeometry.minimumScale(bitmap.width, bitmap.height, viewportSize)
    val maximumScale = minimumScale * 4f
    Box(modifier = Modifier
        .fillMaxSize()
        .background(SmjAppColors.backgroundApp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            SmjDetailTopBar(
                title = "裁切头像",
                navigationIcon = {
                    UnifiedBackButton({ if (!isSaving) onBack() })
                }
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(
                        start = SmjAppSizes.pageHorizontal,
                        top = SmjAppSpacing.space24,
                        end = SmjAppSizes.pageHorizontal,
                        bottom = padding.calculateBottomPadding() + SmjAppSpacing.space20
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "拖动图片调整位置，双指缩放",
                    color = SmjAppColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(SmjAppSpacing.space20))
                AvatarCropPreview(
                    sourceBitmap = bitmap,
                    transform = transform,
                    saving = isSaving,
                    onTransformChange = onTransformChange
                )
                Spacer(modifier = Modifier.height(SmjAppSpacing.space24))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "缩放",
                        color = SmjAppColors.textPrimary,
                        fontWeight = OemFontWeights.medium,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(modifier = Modifier.width(SmjAppSpacing.space12))
                    // The value is clamped only for display, so a transform outside the range
                    // still draws a valid slider. The new value is turned into a ratio: at scale
                    // 1.0, dragging to 1.5 gives a zoom factor of 1.5, applied around the viewport
                    // centre instead of a finger position.
                    Slider(
                        value = transform.scale.coerceIn(minimumScale, maximumScale),
                        onValueChange = { newValue ->
                            if (!isSaving) {
                                onTransformChange(
                                    AvatarCropGeometry.zoomAround(
                                        imageWidth = bitmap.width,
                                        imageHeight = bitmap.height,
                                        viewportSize = viewportSize,
                                        current = transform,
                                        zoomFactor = newValue / transform.scale,
                                        focalX = viewportSize / 2f,
                                        focalY = viewportSize / 2f
                                    )
                                )
                            }
                        },
                        valueRange = minimumScale..maximumScale,
                        enabled = !isSaving,
                        modifier = Modifier
                            .weight(1f)
                            .testTag("avatar_crop_zoom"),
                        colors = SliderDefaults.colors(
                            thumbColor = SmjAppColors.actionPrimary,
                            activeTrackColor = SmjAppColors.actionPrimary,
                            inactiveTrackColor = SmjAppColors.borderSubtle
                        )
                    )
                }
                Text(
                    text = "圆形区域为头像显示范围，最终保存为高清方形图片",
                    color = SmjAppColors.textTertiary,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center
                )
                // The error is also set as the content description so accessibility services read
                // the full text.
                if (message != null) {
                    Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
                    Text(
                        text = message,
                        color = SmjAppColors.stateDanger,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.semantics { contentDescription = message }
                    )
                }
                // The weighted spacer pushes the divider and buttons to the bottom of the
                // available height.
                Spacer(modifier = Modifier.weight(1f))
                HorizontalDivider(color = SmjAppColors.borderSubtle)
                Spacer(modifier = Modifier.height(SmjAppSpacing.space16))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedButton(
                        enabled = !isSaving,
                        onClick = onBack,
                        modifier = Modifier
                            .weight(1f)
                            .height(52.dp)
                            .testTag("avatar_crop_cancel"),
                        shape = RoundedCornerShape(SmjAppRadii.control)
                    ) { Text("取消") }
                    Button(
                        enabled = !isSaving,
                        onClick = onConfirm,
                        modifier = Modifier
                            .weight(1.7f)
                            .height(52.dp)
                            .testTag("avatar_crop_confirm"),
                        shape = RoundedCornerShape(SmjAppRadii.control),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = SmjAppColors.actionPrimary,
                            contentColor = SmjAppColors.textOnPrimary
                        )
                    ) {
                        Text("确认使用")
                    }
                }
            }
        }
        // Declared after the Column inside the Box, so during an upload it is drawn over the whole
        // screen with a dimmed background.
        if (isSaving) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.34f)),
                contentAlignment = Alignment.Center
            ) {
                Surface(
                    shape = RoundedCornerShape(SmjAppRadii.card),
                    color = SmjAppColors.backgroundSurface,
                    shadowElevation = 0.dp
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 28.dp, vertical = 22.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator(color = SmjAppColors.actionPrimary)
                        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
                        Text("正在上传头像", color = SmjAppColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}

/**
 * Draws the transformed image in a clipped circle and turns pinch and drag gestures into new
 * transforms through onTransformChange.
 */
@Composable
private fun AvatarCropPreview(
    sourceBitmap: Bitmap,
    transform: AvatarCropTransform,
    saving: Boolean,
    onTransformChange: (AvatarCropTransform) -> Unit
) {
    // The ImageBitmap wrapper is created once per bitmap, not on every frame or recomposition.
    val image = remember(sourceBitmap) { sourceBitmap.asImageBitmap() }
    // pointerInput is keyed only on the bitmap, so its gesture coroutine survives transform
    // changes. Reading through these updated states gives it the latest transform and saving flag.
    // Without them, each event would build on the transform from when the gesture started.
    val currentTransform by rememberUpdatedState(transform)
    val currentSaving by rememberUpdatedState(saving)
    Canvas(
        modifier = Modifier
            .size(AvatarCropPreviewSize)
            .clip(CircleShape)
            .background(SmjAppColors.stateNeutralSoft)
            .border(2.dp, SmjAppColors.backgroundSurface, CircleShape)
            .pointerInput(sourceBitmap) {
                // Each event first zooms around the fingers' centroid, then applies the pan to
                // that zoomed result, and reports the combined transform once. The
                // PointerInputScope size in pixels serves as the viewport.
                detectTransformGestures { centroid, pan, gestureZoom, _ ->
                    if (!currentSaving) {
                        val scaled = AvatarCropGeometry.zoomAround(
                            imageWidth = sourceBitmap.width,
                            imageHeight = sourceBitmap.height,
                            viewportSize = size.width,
                            current = currentTransform,
                            zoomFactor = gestureZoom,
                            focalX = centroid.x,
                            focalY = centroid.y
                        )
                        onTransformChange(
                            AvatarCropGeometry.panBy(
                                imageWidth = sourceBitmap.width,
                                imageHeight = sourceBitmap.height,
                                viewportSize = size.width,
                                current = scaled,
                                deltaX = pan.x,
                                deltaY = pan.y
                            )
                        )
                    }
                }
            }
            .testTag("avatar_crop_preview")
    ) {
        // The image is scaled by transform.scale, centred in the canvas, then shifted by the
        // offsets. For example, a 1000x800 bitmap at scale 0.5 on a 560px canvas draws at 500x400
        // with drawX = (560 - 500) / 2 + offsetX = 30 + offsetX.
        val scaledWidth = (sourceBitmap.width * transform.scale).roundToInt()
        val scaledHeight = (sourceBitmap.height * transform.scale).roundToInt()
        val drawX = ((size.width - scaledWidth) / 2f + transform.offsetX).roundToInt()
        val drawY = ((size.height - scaledHeight) / 2f + transform.offsetY).roundToInt()
        drawImage(
            image = image,
            dstOffset = IntOffset(drawX, drawY),
            dstSize = IntSize(scaledWidth, scaledHeight),
            filterQuality = FilterQuality.High
        )

        // Rule-of-thirds guide lines. The horizontal lines take their y from size.width, which
        // holds because the canvas is sized as a square.
        val guideColor = Color.White.copy(alpha = 0.58f)
        val stroke = 1.dp.toPx()
        drawLine(guideColor, Offset(size.width / 3f, 0f), Offset(size.width / 3f, size.height), stroke)
        drawLine(guideColor, Offset(size.width * 2f / 3f, 0f), Offset(size.width * 2f / 3f, size.height), stroke)
        drawLine(guideColor, Offset(0f, size.width / 3f), Offset(size.width, size.width / 3f), stroke)
        drawLine(guideColor, Offset(0f, size.width * 2f / 3f), Offset(size.width, size.width * 2f / 3f), stroke)
        // The radius is inset by 1dp so the 2dp stroke, centred on that radius, stays fully inside
        // the clipped circle.
        drawCircle(
            color = Color.White.copy(alpha = 0.92f),
            radius = size.minDimension / 2f - 1.dp.toPx(),
            style = Stroke(width = 2.dp.toPx())
        )
    }
}

/**
 * Shown until both bitmap and transform exist. With no message it shows a spinner; with a message
 * it shows the error and a button that calls onRetry, which reloads the same Uri.
 */
@Composable
private fun AvatarCropLoadingContent(
    padding: PaddingValues,
    message: String?,
    onBack: () -> Unit,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
    ) {
        SmjDetailTopBar(
            title = "裁切头像",
            navigationIcon = {
                UnifiedBackButton(onBack)
            }
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = SmjAppSizes.pageHorizontal,
                    end = SmjAppSizes.pageHorizontal,
                    bottom = padding.calculateBottomPadding()
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (message == null) {
                CircularProgressIndicator(color = SmjAppColors.actionPrimary)
                Spacer(modifier = Modifier.height(SmjAppSpacing.space16))
                Text("正在读取图片", color = SmjAppColors.textSecondary, style = MaterialTheme.typography.bodyMedium)
            } else {
                Text(
                    text = message,
                    color = SmjAppColors.stateDanger,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(SmjAppSpacing.space16))
                Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary)) {
                    Text("重新选择")
                }
            }
        }
    }
}

/**
 * Checks the throwable's message for known substrings in order, and the first match wins. Size,
 * read and processing errors map to fixed texts. Otherwise reading errors always get the
 * read-failure text. Upload errors show their own non-blank message as-is, for example "timeout"
 * with reading false. A null or blank message falls through to the generic upload-failure text.
 */
internal fun Throwable.avatarCropMessage(reading: Boolean): String {
    val text = message.orEmpty()
    return when {
        text.contains("12 MB") -> "图片读取失败，请重新选择"
        text.contains("有效图片") || text.contains("读取") -> "图片读取失败，请重新选择"
        text.contains("5 MB") || text.contains("压缩") || text.contains("处理") -> "头像处理失败，请重新选择"
        reading -> "图片读取失败，请重新选择"
        text.isNotBlank() -> text
        else -> "头像上传失败，请稍后重试"
    }
}
