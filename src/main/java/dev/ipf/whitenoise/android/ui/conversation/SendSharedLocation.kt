package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.foundation.lazy.LazyListState
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.ui.conversation.share.SharedLocation
import dev.ipf.whitenoise.android.ui.conversation.share.formatLocationShareText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends a picked location as its [formatLocationShareText] text. The send callback scrolls the
 * timeline to [bottomTimelineIndex] in [scope].
 */
suspend fun sendSharedLocation(
    controller: ConversationController,
    location: SharedLocation,
    scope: CoroutineScope,
    listState: LazyListState,
    bottomTimelineIndex: Int,
) {
    // The scroll is launched in its own coroutine in [scope], so the callback returns without
    // waiting for the animation to finish.
    controller.send(formatLocationShareText(location)) {
        scope.launch { listState.animateScrollToItem(bottomTimelineIndex) }
    }
}
