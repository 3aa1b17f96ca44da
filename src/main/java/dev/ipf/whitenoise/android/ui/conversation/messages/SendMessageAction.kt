/*
 * Suspending action that sends one fixed text through the controller, passing onAccepted along, so
 * it must be called from a coroutine.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import dev.ipf.whitenoise.android.state.ConversationController

internal class SendMessageAction(
    private val controller: ConversationController,
    private val text: String,
    private val onAccepted: () -> Unit,
) {

    suspend operator fun invoke() {
        controller.send(text, onAccepted)
    }
}
