package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.runtime.DisposableEffectResult
import dev.ipf.whitenoise.android.audio.VoiceRecordingController

/** Releases the voice recording controller when the chat screen leaves composition. */
class ReleaseVoiceRecording(
    private val voiceRecordingController: VoiceRecordingController,
) : DisposableEffectResult {
    /**
     * Compose also calls this when the effect restarts after its keys change.
     */
    override fun dispose() = voiceRecordingController.release()
}
