/*
 * Packages a controller, one message record and the delete-dialog flag into a no-argument callback
 * that calls performDeleteForMe on each invoke.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.runtime.MutableState
import dev.ipf.marmotkit.AppMessageRecordFfi
import dev.ipf.whitenoise.android.state.ConversationController

internal class PerformDeleteForMeAction(
    private val controller: ConversationController,
    private val record: AppMessageRecordFfi,
    private val deleteDialogOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Unlike the delete-for-everyone action, no app state or in-flight flag is passed here,
        // only the dialog state.
        performDeleteForMe(
            controller = controller,
            record = record,
            deleteDialogOpenState = deleteDialogOpenState,
        )
    }
}
