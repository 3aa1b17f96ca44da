package dev.ipf.whitenoise.android.ui.common

import androidx.compose.ui.geometry.Offset

internal const val VIEWER_MIN_SCALE = 1f
internal const val VIEWER_MAX_SCALE = 5f

/** The size of the image fitted whole inside the viewport, before any zoom. */
internal fun viewerFitGeometry(viewportWidth: Int, viewportHeight: Int, imageWidth: Int, imageHeight: Int): ViewerFitGeometry {
    if (imageWidth <= 0 || imageHeight <= 0) return ViewerFitGeometry(viewportWidth.toFloat(), viewportHeight.toFloat())
    val fit = minOf(viewportWidth.toFloat() / imageWidth, viewportHeight.toFloat() / imageHeight)
    return ViewerFitGeometry(imageWidth * fit, imageHeight * fit)
}

/**
 * Applies one pinch and pan to [current]. The scale stays within its bounds, and the offset
 * within how far the zoomed, fitted image overflows the viewport on each side, so no edge of the
 * image comes inside the viewport while the image is larger than it.
 */
internal fun applyViewerTransformGesture(
    current: ViewerTransform,
    zoom: Float,
    pan: Offset,
    viewportWidth: Int,
    viewportHeight: Int,
    imageWidth: Int,
    imageHeight: Int,
): ViewerTransform {
    val scale = (current.scale * zoom).coerceIn(VIEWER_MIN_SCALE, VIEWER_MAX_SCALE)
    val fit = viewerFitGeometry(viewportWidth, viewportHeight, imageWidth, imageHeight)
    val maxX = maxOf(0f, (fit.baseWidth * scale - viewportWidth) / 2f)
    val maxY = maxOf(0f, (fit.baseHeight * scale - viewportHeight) / 2f)
    val offset = current.offset + pan
    return ViewerTransform(scale, Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY)))
}
