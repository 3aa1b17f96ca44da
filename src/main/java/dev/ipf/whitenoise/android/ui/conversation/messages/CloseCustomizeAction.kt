/*
 * Wraps the customize-reactions open flag in a no-argument callback that passes it to
 * closeCustomizeToReactionSheet on each call.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.runtime.MutableState

internal class CloseCustomizeAction(
    private val customizeReactionsOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        closeCustomizeToReactionSheet(customizeReactionsOpenState)
    }
}
