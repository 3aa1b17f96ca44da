package dev.ipf.whitenoise.android.ui.profile

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import dev.ipf.whitenoise.android.ui.conversation.media.saveImageToGallery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes [bytes] to the gallery on the IO dispatcher and shows [savedMessage] or
 * [saveFailedMessage] in a snackbar depending on the outcome.
 */
internal suspend fun saveAvatarAndNotify(
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
    saveFailedMessage: String,
    context: Context,
    bytes: ByteArray,
    fileName: String,
) {
    // The gallery write runs on the IO dispatcher so the caller's thread is never blocked; the
    // snackbar is shown only after the result returns.
    val saved = withContext(Dispatchers.IO) {
        saveImageToGallery(context, bytes, fileName, avatarViewerMimeType(bytes, fileName))
    }
    snackbarHostState.showSnackbar(if (saved) savedMessage else saveFailedMessage)
}
