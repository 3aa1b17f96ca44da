package dev.ipf.whitenoise.android.ui.common

/** Outcome of handling one avatar drag event. */
internal sealed interface AvatarDragDismissResult {
    data class Tracking(val state: AvatarDragDismissState) : AvatarDragDismissResult

    data class Dismiss(val state: AvatarDragDismissState) : AvatarDragDismissResult

    /**
     * Ignored alone carries no drag state, unlike Tracking and Dismiss.
     */
    data object Ignored : AvatarDragDismissResult
}
