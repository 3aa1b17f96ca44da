/*
 * Shows an image full screen on black and keeps its zoom and pan as local state, which a
 * caller-supplied gesture routine reads and updates. For each gesture, awaitEachGesture runs that
 * routine with the image's pixel size, holders for the current scale and offset, and holders for
 * their setters. The composable applies the resulting values to the image as a graphics-layer
 * transform. A top bar with the caller's navigation and actions, and a snackbar host, are drawn
 * over the image.
 */
package dev.ipf.whitenoise.android.ui.common

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/**
 * Returns null when BitmapFactory cannot decode the bytes.
 */
internal fun decodeImage(bytes: ByteArray): ImageBitmap? =
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()

/**
 * A black full-screen frame over the chat: the image with pinch and pan through [gestures], a top
 * bar with [navigation] and [actions], and the viewer's snackbar. Back closes it.
 */
@Composable
internal fun FullScreenViewer(
    image: ImageBitmap?,
    contentDescription: String?,
    snackbarHostState: SnackbarHostState,
    onClose: () -> Unit,
    gestures: suspend AwaitPointerEventScope.(Int, Int, State<Float>, State<Offset>, State<(Float) -> Unit>, State<(Offset) -> Unit>) -> Unit,
    navigation: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit,
    placeholder: @Composable () -> Unit = {},
) {
    BackHandler(onBack = onClose)
    // The image starts at scale 1 with no offset.
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    // The pointerInput block restarts only when image changes. The routine therefore gets State
    // holders instead of values, so it reads the latest scale and offset without a restart.
    val latestScale = rememberUpdatedState(scale)
    val latestOffset = rememberUpdatedState(offset)
    // The setters are wrapped the same way. Writing through them changes the state, which
    // recomposes the Image with the new transform.
    val latestOnScaleChange = rememberUpdatedState<(Float) -> Unit> { scale = it }
    val latestOnOffsetChange = rememberUpdatedState<(Offset) -> Unit> { offset = it }
    Box(
        Modifier.fillMaxSize().background(Color.Black).pointerInput(image) {
            awaitEachGesture {
                // A null image is passed as 0 by 0 pixels.
                gestures(image?.width ?: 0, image?.height ?: 0, latestScale, latestOffset, latestOnScaleChange, latestOnOffsetChange)
            }
        },
    ) {
        if (image != null) {
            Image(
                bitmap = image,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize().graphicsLayer(
                    scaleX = scale,
                    scaleY = scale,
                    translationX = offset.x,
                    translationY = offset.y,
                ),
            )
        } else {
            // Shown only while there is no image, centered in the frame.
            Box(Modifier.align(Alignment.Center)) { placeholder() }
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            navigation()
            // The weighted spacer pushes the actions to the end of the bar.
            Box(Modifier.weight(1f))
            actions()
        }
        // Declared after the image and the bar, so snackbars draw over both.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}
