/*
 * Holds the downward drag distance in pixels, starting at zero.
 */
package dev.ipf.whitenoise.android.ui.common

internal data class AvatarDragDismissState(val draggedDownPx: Float = 0f)
