package dev.ipf.whitenoise.android.ui.conversation.media

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import dev.ipf.marmotkit.MediaAttachmentReferenceFfi
import dev.ipf.whitenoise.android.media.MediaReferenceParser
import dev.ipf.whitenoise.android.state.ConversationController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the raw bytes for [ref], saves them to the device gallery (video when the asset is a
 * video, image otherwise), and announces the outcome in a snackbar. The gallery write runs on
 * `Dispatchers.IO`; a failed fetch is reported as a failed save.
 */
internal suspend fun saveMediaAndAnnounce(
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
    saveFailedMessage: String,
    controller: ConversationController,
    msgId: String,
    attachmentIndex: Int,
    ref: MediaAttachmentReferenceFfi,
    owned: Boolean,
    context: Context,
) {
    // runCatching turns any exception from the fetch into null, so a failed fetch reaches the
    // failure snackbar instead of propagating.
    val bytes = runCatching { controller.attachmentBytes(msgId, attachmentIndex, ref, owned) }.getOrNull()
    // The short-circuit skips the gallery write when no bytes were fetched, and smart-casts bytes
    // to non-null inside the block.
    val saved = bytes != null && withContext(Dispatchers.IO) {
        if (MediaReferenceParser.isVideoMedia(ref)) {
            saveVideoToGallery(context, bytes, ref.fileName, ref.mediaType)
        } else {
            saveImageToGallery(context, bytes, ref.fileName, ref.mediaType)
        }
    }
    snackbarHostState.showSnackbar(if (saved) savedMessage else saveFailedMessage)
}
