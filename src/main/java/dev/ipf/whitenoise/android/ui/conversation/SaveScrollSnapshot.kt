package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import dev.ipf.whitenoise.android.core.MessageProjector
import dev.ipf.whitenoise.android.state.ConversationController

/**
 * Persists scroll state when the chat screen leaves composition: derives the first visible
 * message from the live timeline + [LazyListState] and hands the snapshot to
 * [onSaveScrollSnapshot].
 */
class SaveScrollSnapshot(
    private val controller: ConversationController,
    private val listState: LazyListState,
    private val onSaveScrollSnapshot: (ConversationScrollSnapshot) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        // Edits are dropped so that message indices match the rendered rows the list index counts.
        val contentMessages = controller.timeline.filter { !MessageProjector.isEdit(it.record) }
        // This matches when the older-messages row is shown, which shifts every message index by
        // one.
        val hasItemsBeforeMessages = controller.hasMoreBefore || controller.isLoadingOlder()
        // Skip the leading row, plus the older-messages row when it is shown.
        val topIndex = listState.firstVisibleItemIndex - 1 - (if (hasItemsBeforeMessages) 1 else 0)
        // For example, first visible index 5 with that row shown gives message 3. A negative
        // index, when the top rows are visible, gives null.
        val topMessage = contentMessages.getOrNull(topIndex)
        onSaveScrollSnapshot(
            conversationScrollSnapshotOnLeave(
                listState.firstVisibleItemIndex,
                listState.firstVisibleItemScrollOffset,
                isNearBottom(listState, contentMessages.size, hasItemsBeforeMessages),
                topMessage?.id,
                topMessage?.record?.messageIdHex,
            ),
        )
    }
}
