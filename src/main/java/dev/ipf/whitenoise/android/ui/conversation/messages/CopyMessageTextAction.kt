/*
 * Bundles a clipboard, the shown message text, app state and a menu-open callback into a
 * no-argument callback, and hands all four to copyMessageText each time it runs.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.ui.platform.ClipboardManager
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState

internal class CopyMessageTextAction(
    private val clipboard: ClipboardManager,
    private val displayedBody: String,
    private val appState: WhiteNoiseAppState,
    private val onActionMenuOpenChange: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The body string is captured at construction, so if the displayed text changes, a new
        // instance is needed to copy the new text.
        copyMessageText(
            clipboard = clipboard,
            displayedBody = displayedBody,
            appState = appState,
            onActionMenuOpenChange = onActionMenuOpenChange,
        )
    }
}
