package dev.ipf.whitenoise.android.ui.profile

import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import dev.ipf.whitenoise.android.ui.common.ViewerTransform
import dev.ipf.whitenoise.android.ui.common.applyViewerTransformGesture

/**
 * Handles pinch-zoom and pan for one gesture. Scale, offset and the change callbacks are
 * read through [State] so the gesture always sees their latest values.
 *
 * Events are transformed and consumed only with two or more pressed pointers or while the
 * image is zoomed in; the gesture ends once no pointer is pressed.
 */
internal suspend fun AwaitPointerEventScope.zoomableAvatarGestures(
    bitmapWidth: Int,
    bitmapHeight: Int,
    latestScale: State<Float>,
    latestOffset: State<Offset>,
    latestOnScaleChange: State<(Float) -> Unit>,
    latestOnOffsetChange: State<(Offset) -> Unit>,
) {
    while (true) {
        val event = awaitPointerEvent()
        val pressedCount = event.changes.count { it.pressed }
        if (pressedCount == 0) {
            // All fingers up: end so the surrounding `awaitEachGesture` starts over.
            return
        }

        val rawZoom = event.calculateZoom()
        val rawPan = event.calculatePan()
        // Read fresh on every event, since the callbacks from the previous event may already have
        // changed these values.
        val currentScale = latestScale.value
        val currentOffset = latestOffset.value

        val isMultiTouch = pressedCount >= 2
        // A single finger at scale 1 is not handled here, so it stays free for other gestures;
        // once zoomed in, one finger pans.
        val shouldHandleTransform = isMultiTouch || currentScale > 1f
        if (!shouldHandleTransform) {
            // Left unconsumed so other pointer consumers can handle the event.
            continue
        }

        val current = ViewerTransform(scale = currentScale, offset = currentOffset)
        val next = applyViewerTransformGesture(
            current,
            rawZoom,
            rawPan,
            size.width,
            size.height,
            bitmapWidth,
            bitmapHeight,
        )
        // Callbacks fire only on an actual change, avoiding redundant state writes.
        if (next.scale != currentScale) latestOnScaleChange.value(next.scale)
        if (next.offset != currentOffset) latestOnOffsetChange.value(next.offset)
        // Consuming every change keeps parent handlers from acting on the same pinch or pan.
        event.changes.forEach { it.consume() }
    }
}
