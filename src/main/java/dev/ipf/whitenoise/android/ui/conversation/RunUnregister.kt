package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.runtime.DisposableEffectResult

/** Runs [unregister] when the chat screen leaves composition. */
class RunUnregister(private val unregister: () -> Unit) : DisposableEffectResult {
    /**
     * This also runs when the owning effect restarts on changed keys.
     */
    override fun dispose() = unregister()
}
