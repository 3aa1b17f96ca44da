package dev.ipf.whitenoise.android.ui.conversation.composer

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Consumes all pointer events that reach it, for as long as the pointer-input
 * block is active.
 */
internal object ComposerBarPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // Never exits on its own; it ends only when the pointer-input coroutine is cancelled.
            while (true) {
                val event = awaitPointerEvent()
                // Handlers that check consumption will ignore these changes.
                event.changes.forEach { it.consume() }
            }
        }
    }
}
