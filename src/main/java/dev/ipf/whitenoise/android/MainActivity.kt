/*
 * Starts the chat screen of one group. The group id comes from the intent extra, the app state is
 * created once per Application and kept in a weak map, and each onCreate builds a fresh
 * ConversationController for ConversationScreen to drive.
 */
package dev.ipf.whitenoise.android

import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import dev.ipf.marmotkit.InMemoryMarmotKit
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState
import dev.ipf.whitenoise.android.ui.conversation.ConversationScreen
import java.util.WeakHashMap

/** Opens the conversation of the group that the intent names ([EXTRA_GROUP_ID]). */
class MainActivity : ComponentActivity() {
    lateinit var appState: WhiteNoiseAppState
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to DEFAULT_GROUP_ID. The core is built with the group id of
        // the first onCreate only, because later calls reuse the stored app state.
        val groupIdHex = intent.getStringExtra(EXTRA_GROUP_ID) ?: DEFAULT_GROUP_ID
        // The core (here its in-memory stand-in) and the app state live as long as the process.
        appState = appStates.getOrPut(application) { WhiteNoiseAppState(InMemoryMarmotKit(ACCOUNT_NAME, listOf(groupIdHex))) }
        // The controller loads its first page on construction, so a recreated activity loads the
        // timeline again.
        val controller = ConversationController(appState, groupIdHex)
        setContent {
            MaterialTheme {
                ConversationScreen(appState, controller)
            }
        }
    }

    companion object {
        const val EXTRA_GROUP_ID = "dev.ipf.whitenoise.android.GROUP_ID"
        const val DEFAULT_GROUP_ID = "6c6f63616c2d67726f7570"
        const val ACCOUNT_NAME = "You"
        /**
         * Weak keys let the state be collected together with its Application instead of being held
         * by this map.
         */
        private val appStates = WeakHashMap<Application, WhiteNoiseAppState>()
    }
}
