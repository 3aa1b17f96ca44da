package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes [observer] from [owner]'s lifecycle when the chat screen leaves composition. */
class RemoveLifecycleObserver(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Without this, the lifecycle keeps the observer and keeps sending it events after the screen
     * is gone.
     */
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
