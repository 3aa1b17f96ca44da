package dev.ipf.whitenoise.android.state

import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.ipf.marmotkit.MarmotKitInterface
import dev.ipf.whitenoise.android.ui.conversation.ConversationScrollSnapshot

/**
 * State that outlives one chat screen: the core, the message the screen is to show, the attached
 * conversation controller, each group's scroll snapshot and the messages hidden on this device.
 */
class WhiteNoiseAppState(val core: MarmotKitInterface) {
    /** The string to show and whether it tells of an error; the chat screen clears it once shown. */
    var presented by mutableStateOf<Pair<Int, Boolean>?>(null)

    var conversationController by mutableStateOf<ConversationController?>(null)
        private set

    val scrollSnapshots = mutableMapOf<String, ConversationScrollSnapshot>()
    val hiddenMessageIds = mutableSetOf<String>()

    fun present(@StringRes stringRes: Int, isError: Boolean = false) {
        presented = stringRes to isError
    }

    fun attachConversationController(controller: ConversationController) {
        conversationController = controller
    }

    /** Detaches [controller] unless another one has been attached since. */
    fun detachConversationController(controller: ConversationController) {
        if (conversationController === controller) conversationController = null
    }
}
