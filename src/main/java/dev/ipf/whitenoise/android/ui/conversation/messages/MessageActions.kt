/*
 * Turns choices from a message's action menu into state changes: opening the delete dialog, hiding
 * or deleting the message, copying its text, and setting the reaction and emoji-picker flags. Each
 * function writes to MutableState objects that the caller owns, and Compose redraws the menu,
 * dialog or sheet from those flags. requestDelete opens the dialog that both perform functions
 * close. The delete for everyone runs on the controller's scope, and an in-flight flag makes
 * repeated taps do nothing while it runs.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import dev.ipf.marmotkit.AppMessageRecordFfi
import dev.ipf.whitenoise.android.R
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.state.MessageDeleteCapability
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState
import dev.ipf.whitenoise.android.ui.conversation.deleteMessageResult
import kotlinx.coroutines.launch

/** Closes the action menu and opens the delete dialog, when any delete is allowed. */
internal fun requestDelete(
    deleteCapability: MessageDeleteCapability,
    onActionMenuOpenChange: (Boolean) -> Unit,
    deleteDialogOpenState: MutableState<Boolean>,
) {
    // Without any delete right the call does nothing, and the menu stays open.
    if (!deleteCapability.canDeleteAtAll) return
    onActionMenuOpenChange(false)
    deleteDialogOpenState.value = true
}

/**
 * Hides the message by its hex id through the controller, then closes the dialog at once without
 * waiting on any result.
 */
internal fun performDeleteForMe(
    controller: ConversationController,
    record: AppMessageRecordFfi,
    deleteDialogOpenState: MutableState<Boolean>,
) {
    controller.hideMessageForMe(record.messageIdHex)
    deleteDialogOpenState.value = false
}

/**
 * Deletes the message for everyone unless a delete is already in flight; the dialog closes when
 * it ends, and a failure is told.
 */
internal fun performDeleteForEveryone(
    appState: WhiteNoiseAppState,
    deleteForEveryoneInFlightState: MutableState<Boolean>,
    controller: ConversationController,
    record: AppMessageRecordFfi,
    deleteDialogOpenState: MutableState<Boolean>,
) {
    // The flag is checked and set on the calling thread before the launch, so a second tap that
    // arrives while a delete runs returns here.
    if (deleteForEveryoneInFlightState.value) return
    deleteForEveryoneInFlightState.value = true
    controller.scope.launch {
        val deleted = try {
            deleteMessageResult(controller, record)
        } finally {
            deleteForEveryoneInFlightState.value = false
        }
        // The dialog closes on either result, and only false adds the error notice.
        deleteDialogOpenState.value = false
        if (!deleted) appState.present(R.string.delete_failed, isError = true)
    }
}

/**
 * Copies the text as it is displayed, then confirms and closes the menu.
 */
internal fun copyMessageText(
    clipboard: ClipboardManager,
    displayedBody: String,
    appState: WhiteNoiseAppState,
    onActionMenuOpenChange: (Boolean) -> Unit,
) {
    clipboard.setText(AnnotatedString(displayedBody))
    appState.present(R.string.message_copied)
    onActionMenuOpenChange(false)
}

internal fun setReactionSheetOpen(reactionSheetOpenState: MutableState<Boolean>, open: Boolean) {
    reactionSheetOpenState.value = open
}

/** Leaves the emoji picker for the reaction sheet it was opened from. */
internal fun closeCustomizeToReactionSheet(customizeReactionsOpenState: MutableState<Boolean>) {
    customizeReactionsOpenState.value = false
}
