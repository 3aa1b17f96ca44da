package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.runtime.DisposableEffectResult
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState

/**
 * Detaches the conversation controller from the app state and clears it when the chat screen
 * leaves composition.
 */
class DetachConversationController(
    private val appState: WhiteNoiseAppState,
    private val controller: ConversationController,
) : DisposableEffectResult {
    /**
     * The controller is detached from app state before onCleared runs. If detaching throws,
     * onCleared is skipped.
     */
    override fun dispose() {
        appState.detachConversationController(controller)
        controller.onCleared()
    }
}
