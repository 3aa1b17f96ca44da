package dev.ipf.whitenoise.android.ui.conversation.media

import android.content.Context

import dev.ipf.marmotkit.MediaAttachmentReferenceFfi
import dev.ipf.whitenoise.android.state.ConversationController

/**
 * Fetches the raw bytes for [ref] and hands them to the system share sheet, skipping silently if the
 * fetch fails.
 */
internal suspend fun shareMedia(
    controller: ConversationController,
    msgId: String,
    attachmentIndex: Int,
    ref: MediaAttachmentReferenceFfi,
    owned: Boolean,
    context: Context,
) {
    // Any fetch exception becomes null and returns early, so the share sheet never opens and the
    // user gets no message.
    val bytes = runCatching { controller.attachmentBytes(msgId, attachmentIndex, ref, owned) }.getOrNull() ?: return
    shareImage(context, bytes, ref.fileName, ref.mediaType)
}
