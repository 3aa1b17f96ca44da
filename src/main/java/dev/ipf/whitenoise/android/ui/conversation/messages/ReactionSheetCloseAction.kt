/*
 * Holds a participant list and the reaction-sheet open flag, and when run inside a coroutine
 * scope, clears the flag if the list is empty.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.runtime.MutableState
import dev.ipf.whitenoise.android.state.ReactionParticipant
import kotlinx.coroutines.CoroutineScope

internal class ReactionSheetCloseAction(
    private val participants: List<ReactionParticipant>,
    private val reactionSheetOpenState: MutableState<Boolean>,
) {

    // Closes the reaction sheet once no participants remain.
    suspend operator fun CoroutineScope.invoke() {
        // The list is the one captured at construction. For an empty list the sheet is set closed;
        // for one or more participants nothing is written.
        if (participants.isEmpty()) {
            setReactionSheetOpen(reactionSheetOpenState, open = false)
        }
    }
}
