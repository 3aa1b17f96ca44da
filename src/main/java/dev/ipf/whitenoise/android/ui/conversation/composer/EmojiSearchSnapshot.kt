/*
 * Pairs an emoji search query with the entries found for it.
 */
package dev.ipf.whitenoise.android.ui.conversation.composer

import dev.ipf.whitenoise.android.ui.EmojiEntry

internal data class EmojiSearchSnapshot(
    val query: String,
    val results: List<EmojiEntry>,
)
