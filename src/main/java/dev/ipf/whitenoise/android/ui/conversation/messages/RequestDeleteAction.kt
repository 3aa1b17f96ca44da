/*
 * Wraps a delete capability, a menu-open callback and the delete-dialog flag into a no-argument
 * callback that forwards all three to requestDelete.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.runtime.MutableState
import dev.ipf.whitenoise.android.state.MessageDeleteCapability

internal class RequestDeleteAction(
    private val deleteCapability: MessageDeleteCapability,
    private val onActionMenuOpenChange: (Boolean) -> Unit,
    private val deleteDialogOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // All three values are captured when the object is built, so a capability that changes
        // later needs a new instance before requestDelete sees it.
        requestDelete(
            deleteCapability = deleteCapability,
            onActionMenuOpenChange = onActionMenuOpenChange,
            deleteDialogOpenState = deleteDialogOpenState,
        )
    }
}
