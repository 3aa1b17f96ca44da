package dev.ipf.whitenoise.android.ui.conversation.media

import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import dev.ipf.whitenoise.android.ui.common.ViewerTransform
import dev.ipf.whitenoise.android.ui.common.applyViewerTransformGesture

/**
 * Tracks pan and pinch gestures until no pointer is pressed. Events are only handled and consumed
 * once zoom is active or two fingers are down; otherwise they are left for other handlers. The new
 * transform is computed by [applyViewerTransformGesture].
 */
internal suspend fun AwaitPointerEventScope.trackViewerGestures(
    imageWidth: Int,
    imageHeight: Int,
    latestScale: State<Float>,
    latestOffset: State<Offset>,
    latestOnScaleChange: State<(Float) -> Unit>,
    latestOnOffsetChange: State<(Offset) -> Unit>,
) {
    while (true) {
        val event = awaitPointerEvent()
        val pressedCount = event.changes.count { it.pressed }
        // Lifting every finger ends the gesture and returns to the caller.
        if (pressedCount == 0) return
        val zoom = event.calculateZoom()
        val pan = event.calculatePan()
        // Reading the State holders on every event picks up scale and offset written since the
        // gesture began.
        val currentScale = latestScale.value
        val currentOffset = latestOffset.value
        // One finger at scale 1 or below is not a transform, so the event stays unconsumed for
        // other handlers.
        val handleAsTransform = pressedCount >= 2 || currentScale > 1f
        if (!handleAsTransform) continue
        val result = applyViewerTransformGesture(
            current = ViewerTransform(currentScale, currentOffset),
            zoom = zoom,
            pan = pan,
            viewportWidth = size.width,
            viewportHeight = size.height,
            imageWidth = imageWidth,
            imageHeight = imageHeight,
        )
        // Callbacks fire only on an actual change, so unchanged values cause no state writes.
        if (result.scale != currentScale) latestOnScaleChange.value(result.scale)
        if (result.offset != currentOffset) latestOnOffsetChange.value(result.offset)
        // Consuming after handling keeps other handlers from also acting on this transform.
        event.changes.forEach { it.consume() }
    }
}
