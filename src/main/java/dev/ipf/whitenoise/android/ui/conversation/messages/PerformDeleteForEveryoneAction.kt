/*
 * Captures everything a delete-for-everyone needs and forwards it to performDeleteForEveryone when
 * invoked as a plain () -> Unit callback.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.runtime.MutableState
import dev.ipf.marmotkit.AppMessageRecordFfi
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState

internal class PerformDeleteForEveryoneAction(
    private val appState: WhiteNoiseAppState,
    private val deleteForEveryoneInFlightState: MutableState<Boolean>,
    private val controller: ConversationController,
    private val record: AppMessageRecordFfi,
    private val deleteDialogOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The target message and its controller are fixed at construction, so every call acts on
        // the same record.
        performDeleteForEveryone(
            appState = appState,
            deleteForEveryoneInFlightState = deleteForEveryoneInFlightState,
            controller = controller,
            record = record,
            deleteDialogOpenState = deleteDialogOpenState,
        )
    }
}
