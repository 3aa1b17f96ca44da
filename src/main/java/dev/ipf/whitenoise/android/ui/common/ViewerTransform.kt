/*
 * Immutable pairing of a float scale with a Compose Offset.
 */
package dev.ipf.whitenoise.android.ui.common

import androidx.compose.ui.geometry.Offset

internal data class ViewerTransform(val scale: Float, val offset: Offset)
