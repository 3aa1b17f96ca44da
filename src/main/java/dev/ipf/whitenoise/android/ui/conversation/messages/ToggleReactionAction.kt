/*
 * Suspending action that toggles one fixed emoji on one captured message record through the
 * controller. It must be called from a coroutine.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import dev.ipf.marmotkit.AppMessageRecordFfi
import dev.ipf.whitenoise.android.state.ConversationController

internal class ToggleReactionAction(
    private val controller: ConversationController,
    private val emoji: String,
    private val record: AppMessageRecordFfi,
) {

    suspend operator fun invoke() {
        controller.toggleReaction(emoji, record)
    }
}
