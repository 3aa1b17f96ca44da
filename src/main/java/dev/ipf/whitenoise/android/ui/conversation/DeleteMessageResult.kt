package dev.ipf.whitenoise.android.ui.conversation

import dev.ipf.marmotkit.AppMessageRecordFfi
import dev.ipf.whitenoise.android.state.ConversationController

/** Deletes [record] through [controller] and returns the controller's result. */
suspend fun deleteMessageResult(
    controller: ConversationController,
    record: AppMessageRecordFfi,
): Boolean = controller.deleteMessage(record, false)
