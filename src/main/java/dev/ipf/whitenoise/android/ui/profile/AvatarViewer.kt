/*
 * Shows a group picture full screen with zoom gestures, a close button and an overflow menu whose
 * one item saves the picture. The snackbar state and coroutine scope last as long as this
 * composable, so a save started from the menu reports into the snackbar shown here. Both result
 * messages are resolved during composition, because stringResource can only be called there, and
 * the launched save receives them as plain strings.
 */
package dev.ipf.whitenoise.android.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import dev.ipf.whitenoise.android.R
import dev.ipf.whitenoise.android.ui.common.FullScreenViewer
import dev.ipf.whitenoise.android.ui.common.decodeImage
import kotlinx.coroutines.launch

/** A conversation's picture full screen; its menu saves it to the gallery. */
@Composable
internal fun AvatarViewer(picture: ByteArray, fileName: String, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the array instance: ByteArray equality compares references, so only a new array
    // decodes again, and recompositions reuse the decoded image.
    val image = remember(picture) { decodeImage(picture) }
    var menuOpen by remember { mutableStateOf(false) }
    val savedMessage = stringResource(R.string.media_saved)
    val saveFailedMessage = stringResource(R.string.media_save_failed)
    FullScreenViewer(
        image = image,
        contentDescription = stringResource(R.string.group_picture),
        snackbarHostState = snackbarHostState,
        onClose = onClose,
        gestures = { w, h, scale, offset, onScale, onOffset -> zoomableAvatarGestures(w, h, scale, offset, onScale, onOffset) },
        navigation = {
            IconButton(onClick = onClose, content = ComposableSingletonsAvatarViewer.closeIcon)
        },
        actions = {
            Box {
                // The Box anchors the dropdown to this more button.
                IconButton(onClick = { menuOpen = true }, content = ComposableSingletonsAvatarViewer.moreIcon)
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // The menu closes before the save starts. The save runs on the remembered
                    // scope, so it is cancelled if the viewer leaves composition.
                    DropdownMenuItem(
                        text = ComposableSingletonsAvatarViewer.saveText,
                        leadingIcon = ComposableSingletonsAvatarViewer.downloadIcon,
                        onClick = {
                            menuOpen = false
                            scope.launch { saveAvatarAndNotify(snackbarHostState, savedMessage, saveFailedMessage, context, picture, fileName) }
                        },
                    )
                }
            }
        },
    )
}
