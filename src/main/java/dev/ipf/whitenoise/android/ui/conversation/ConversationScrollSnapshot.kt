package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.foundation.lazy.LazyListState

/** How many rows from the last one still count as being at the bottom. */
private const val NEAR_BOTTOM_ROWS = 1

/**
 * Where the chat was left: the list position, and the message at the top to find again once the
 * timeline has changed. A chat left at the bottom opens at the bottom again.
 */
data class ConversationScrollSnapshot(
    val firstVisibleItemIndex: Int,
    val firstVisibleItemScrollOffset: Int,
    val wasNearBottom: Boolean,
    val topMessageId: String?,
    val topMessageIdHex: String?,
)

/** The snapshot to keep when the chat screen is left; at the bottom no anchor message is kept. */
fun conversationScrollSnapshotOnLeave(
    firstVisibleItemIndex: Int,
    firstVisibleItemScrollOffset: Int,
    nearBottom: Boolean,
    topMessageId: String?,
    topMessageIdHex: String?,
) = ConversationScrollSnapshot(
    firstVisibleItemIndex,
    firstVisibleItemScrollOffset,
    nearBottom,
    topMessageId.takeUnless { nearBottom },
    topMessageIdHex.takeUnless { nearBottom },
)

/**
 * True when the last visible row is within [NEAR_BOTTOM_ROWS] of the last message row, or when
 * there is no message. Rows are the leading row, the older-messages row when
 * [hasItemsBeforeMessages], then [messageCount] messages.
 */
fun isNearBottom(listState: LazyListState, messageCount: Int, hasItemsBeforeMessages: Boolean): Boolean {
    if (messageCount == 0) return true
    val lastRow = 1 + (if (hasItemsBeforeMessages) 1 else 0) + messageCount - 1
    // Before the list is laid out, only its first visible row is known.
    val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: listState.firstVisibleItemIndex
    return lastVisible >= lastRow - NEAR_BOTTOM_ROWS
}
