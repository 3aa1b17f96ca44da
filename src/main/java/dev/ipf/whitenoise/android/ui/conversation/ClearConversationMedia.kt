package dev.ipf.whitenoise.android.ui.conversation

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.ui.conversation.media.clearMediaTempFiles

/**
 * Clears media temp files and the controller's retained uploads when the chat screen leaves
 * composition.
 */
class ClearConversationMedia(
    private val context: Context,
    private val controller: ConversationController,
) : DisposableEffectResult {
    /**
     * Temp files are removed before the retained uploads are cleared. If the first step throws,
     * the second is skipped.
     */
    override fun dispose() {
        clearMediaTempFiles(context)
        controller.clearRetainedUploads()
    }
}
