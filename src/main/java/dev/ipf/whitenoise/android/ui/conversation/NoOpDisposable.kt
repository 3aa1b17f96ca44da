package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.runtime.DisposableEffectResult

/** Dispose result that does nothing. */
class NoOpDisposable : DisposableEffectResult {
    /**
     * This is for effects with nothing to undo, since dispose must still exist.
     */
    override fun dispose() {}
}
