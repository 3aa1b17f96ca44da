/*
 * Immutable pair of float base width and base height values.
 */
package dev.ipf.whitenoise.android.ui.common

internal data class ViewerFitGeometry(val baseWidth: Float, val baseHeight: Float)
