package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.foundation.lazy.LazyListState

/** Animates the list to the bottom timeline item and suspends until the scroll ends. */
internal suspend fun animateToBottomItem(listState: LazyListState, bottomTimelineIndex: Int) {
    // Returns only after the animation ends or the caller is cancelled.
    listState.animateScrollToItem(bottomTimelineIndex)
}
