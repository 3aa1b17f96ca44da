/*
 * Shows one attachment of a message full screen. Its bytes are loaded from the controller and
 * decoded into an image, which goes to the shared viewer along with gesture tracking, a close
 * button and Save and Share actions. Until an image is available, the placeholder shows the file
 * name, or a load-failed text once loading gave nothing. Save and Share run in the composition's
 * coroutine scope, so they are cancelled if the viewer leaves composition.
 */
package dev.ipf.whitenoise.android.ui.conversation.media

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import dev.ipf.whitenoise.android.R
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.state.TimelineMessage
import dev.ipf.whitenoise.android.ui.common.FullScreenViewer
import dev.ipf.whitenoise.android.ui.common.decodeImage
import kotlinx.coroutines.launch

/** One attachment of [message] full screen, with Save and Share. */
@Composable
internal fun MediaViewer(
    controller: ConversationController,
    message: TimelineMessage,
    attachmentIndex: Int,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // attachmentIndex must lie within mediaAttachments, or this line throws.
    val ref = message.record.mediaAttachments[attachmentIndex]
    // The message id, index, ref and this flag go together to every byte request below.
    val owned = message.record.isMine
    var bytes by remember { mutableStateOf<ByteArray?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on ref alone, so the load runs again only when the attachment reference changes.
    LaunchedEffect(ref) {
        // Any exception is turned into null, which marks the load as failed instead of crashing.
        bytes = runCatching { controller.attachmentBytes(message.id, attachmentIndex, ref, owned) }.getOrNull()
        failed = bytes == null
    }
    // Decoding reruns only when a new byte array arrives, and the image stays null while the bytes
    // are null.
    val image = remember(bytes) { bytes?.let(::decodeImage) }
    // These texts are resolved during composition because the click handlers run outside it, where
    // stringResource cannot be called.
    val savedMessage = stringResource(R.string.media_saved)
    val saveFailedMessage = stringResource(R.string.media_save_failed)
    FullScreenViewer(
        image = image,
        contentDescription = ref.fileName,
        snackbarHostState = snackbarHostState,
        onClose = onClose,
        gestures = { w, h, scale, offset, onScale, onOffset -> trackViewerGestures(w, h, scale, offset, onScale, onOffset) },
        navigation = {
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close), tint = Color.White)
            }
        },
        actions = {
            TextButton(onClick = {
                scope.launch {
                    // Gets the pre-resolved texts and the viewer's snackbar state so the result
                    // can be announced inside the viewer.
                    saveMediaAndAnnounce(snackbarHostState, savedMessage, saveFailedMessage, controller, message.id, attachmentIndex, ref, owned, context)
                }
            }) { Text(stringResource(R.string.media_save)) }
            TextButton(onClick = {
                scope.launch { shareMedia(controller, message.id, attachmentIndex, ref, owned, context) }
            }) { Text(stringResource(R.string.media_share)) }
        },
        placeholder = {
            Text(if (failed) stringResource(R.string.media_load_failed) else ref.fileName, color = Color.White)
        },
    )
}
