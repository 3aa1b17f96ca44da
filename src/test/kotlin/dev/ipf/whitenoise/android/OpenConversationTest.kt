/*
 * Drives the conversation screen through chatRule. After reopening, it shows 31 seeded messages,
 * an edit of the newest and a picture change, with the edit replacing its original. The oldest
 * messages are held back until "Load older messages" is clicked, and a message sent while the chat
 * is open shows up live.
 */
package dev.ipf.whitenoise.android

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenConversationTest {
    @get:Rule val rule = chatRule()

    @Test
    fun showsTimelineWithEditsSystemRowsOlderPageAndLiveMessages() {
        repeat(31) { rule.core.peerSend(GROUP, "Alice", "message $it") }
        // A limit of 1 returns the newest message, "message 30".
        rule.core.peerEdit(GROUP, "Alice", rule.core.groupMessages(GROUP, null, 1u).single().messageIdHex, "message 30, edited")
        rule.core.peerSetGroupPicture(GROUP, "Bob", byteArrayOf(1, 2, 3))
        rule.reopen()
        rule.waitForText("Load older messages")
        val list = rule.onNode(hasScrollToIndexAction())

        list.performScrollToNode(hasText("Bob changed the group picture"))
        rule.onNodeWithText("message 30, edited").assertExists()
        rule.onNodeWithText("message 30").assertDoesNotExist()
        rule.onNodeWithText("message 2").assertDoesNotExist()

        rule.core.peerSend(GROUP, "Carol", "live hello")
        rule.waitForText("live hello")

        list.performScrollToNode(hasText("Load older messages"))
        rule.onNodeWithText("Load older messages").performClick()
        rule.waitForText("message 2")
        list.performScrollToNode(hasText("message 0"))
        // Once the oldest message is loaded, the button is gone.
        rule.onNodeWithText("Load older messages").assertDoesNotExist()
    }
}
