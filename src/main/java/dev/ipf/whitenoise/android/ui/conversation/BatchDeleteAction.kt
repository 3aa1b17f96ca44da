/*
 * Wraps a batch message delete: the selections go to executeBatchDelete with a remote
 * delete-for-everyone action and a local hide step, the returned counts choose which message
 * appState shows, and the shared Compose state is cleared afterwards.
 */
package dev.ipf.whitenoise.android.ui.conversation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import dev.ipf.whitenoise.android.R
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState

/**
 * Runs a batch delete through [ConversationController], reports the outcome and always resets
 * the in-flight flag, the confirm dialog and the selection afterwards.
 */
internal suspend fun runBatchDeleteAction(
    selections: List<BatchMessageSelection>,
    scope: BatchDeleteScope,
    appState: WhiteNoiseAppState,
    selectedMessages: SnapshotStateMap<String, BatchMessageSelection>,
    controller: ConversationController,
    batchDeleteInFlight: MutableState<Boolean>,
    showBatchDeleteConfirm: MutableState<Boolean>,
) {
    // The finally block also runs on an exception or coroutine cancellation.
    try {
        // runCatching turns any exception from deleteMessageForEveryone into a false result for
        // that message.
        val result = executeBatchDelete(
            selections = selections,
            scope = scope,
            action = { messageId -> runCatching { controller.deleteMessageForEveryone(messageId) }.isSuccess },
            // Local hide: succeeds unless hideMessageForMe throws.
            onSucceeded = { messageId -> runCatching { controller.hideMessageForMe(messageId) }.isSuccess },
        )
        // Branch order matters: with 5 attempted, 5 succeeded reports complete, 0 reports failed
        // and 3 reports partial; an empty batch (0 of 0) reports complete.
        when {
            result.succeeded == result.attempted -> {
                appState.present(R.string.batch_delete_complete)
            }
            result.succeeded == 0 -> {
                appState.present(R.string.batch_delete_failed, isError = true)
            }
            else -> {
                appState.present(R.string.batch_delete_partial, isError = true)
            }
        }
    } finally {
        batchDeleteInFlight.value = false
        showBatchDeleteConfirm.value = false
        // Drops every selected message, failed ones included.
        selectedMessages.clear()
    }
}
