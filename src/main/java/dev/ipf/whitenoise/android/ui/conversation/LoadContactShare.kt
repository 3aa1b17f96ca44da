package dev.ipf.whitenoise.android.ui.conversation

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import dev.ipf.whitenoise.android.R
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState
import dev.ipf.whitenoise.android.ui.conversation.share.SharedContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles a contact picked from the contact picker: reads it off the main thread, then stores it
 * in [pendingContactShare]. A missing or empty contact shows the contact read error instead.
 */
suspend fun loadContactShare(
    appState: WhiteNoiseAppState,
    context: Context,
    contactUri: Uri,
    pendingContactShare: MutableState<SharedContact?>,
) {
    // The read runs on Dispatchers.IO, and the state below is updated back on the caller's
    // dispatcher.
    val contact = withContext(Dispatchers.IO) { readSharedContact(context, contactUri) }
    // A contact with no usable fields counts as a failed read, so an empty contact is never staged
    // for sharing.
    if (contact == null || contact.isEmpty) {
        appState.present(R.string.contact_read_failed)
    } else {
        pendingContactShare.value = contact
    }
}
