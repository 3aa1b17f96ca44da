/*
 * Drives the chat screen end to end under Robolectric: sending, the long-press menu, deletes,
 * reactions, location and contact sharing, and leaving the screen. Each test seeds the core
 * through rule.core or inspects it, and checks both the UI and what the core holds, the latter
 * through coreMessages. Sending, deleting and sharing finish asynchronously, so the tests wait
 * with waitFor or waitForText before checking the result. Contact sharing reads from FakeContacts,
 * a content provider registered under the contacts authority, and pickContact feeds a contact URI
 * back as the picker's result.
 */
package dev.ipf.whitenoise.android

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.ContactsContract
import android.window.WindowOnBackInvokedDispatcher
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import java.io.File
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConversationActionsTest {
    @get:Rule val rule = chatRule()

    /**
     * Reads up to 100 of the group's messages as content strings.
     */
    private fun coreMessages() = rule.core.groupMessages(GROUP, null, 100u).map { it.content }

    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("Send").performClick()
        // Waits until the core holds the text and no text field still shows it, so both the send
        // and the clearing of the composer are done.
        rule.waitFor { text in coreMessages() && rule.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isEmpty() }
    }

    private fun longPress(text: String) = rule.onNodeWithText(text).performTouchInput { longClick() }

    @Test
    fun sendClearsComposerScrollsDownAndRefusesBlank() {
        // Twenty filler messages make the list long enough that the sent message has to scroll
        // into view.
        repeat(20) { rule.core.peerSend(GROUP, "Alice", "filler $it") }
        send("hello all")
        rule.onNodeWithText("hello all").assertIsDisplayed()

        // A blank entry must be refused with a notice. The core then keeps 21 messages: the 20
        // fillers plus the one sent.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitForText("Message not sent")
        assertEquals(21, coreMessages().size)
    }

    @Test
    fun longPressMenuClosesOnOutsideTapCopiesAndOpensEmojiPicker() {
        rule.core.peerSend(GROUP, "Alice", "copy me")
        rule.waitForText("copy me")
        longPress("copy me")
        // The long press adds a second root for the menu. The tap goes to that root at (5, 5), and
        // the menu must be gone afterwards.
        rule.onAllNodes(isRoot())[1].performTouchInput { click(Offset(5f, 5f)) }
        rule.onNodeWithText("Copy").assertDoesNotExist()

        longPress("copy me")
        rule.onNodeWithText("Copy").performClick()
        rule.waitForText("Copied")
        // Reads the system clipboard to check the copied text.
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals("copy me", clip.toString())

        longPress("copy me")
        // The picker opens from the menu. Close returns to the sheet's reaction list instead of
        // dismissing the sheet.
        rule.onNodeWithContentDescription("Choose an emoji").performClick()
        rule.onNodeWithText("🎉").assertExists()
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Reactions").assertExists()
        rule.onNodeWithText("🎉").assertDoesNotExist()

        optInToBackCallbacksAsTheManifestSays()
        rule.waitForText("copy me")
        longPress("copy me")
        // Calls the top back callback directly. The menu must close and the activity must not
        // finish.
        rule.runOnUiThread { (rule.activity.window.decorView.findOnBackInvokedDispatcher() as WindowOnBackInvokedDispatcher).topCallback.onBackInvoked() }
        rule.onNodeWithText("Copy").assertDoesNotExist()
        assertFalse(rule.activity.isFinishing)
    }

    /** Does what a device's package manager does with the manifest's opt-in, which Robolectric does not read. */
    private fun optInToBackCallbacksAsTheManifestSays() {
        // Reads the manifest from a path relative to the working directory, and skips the step
        // when the opt-in is absent.
        if ("android:enableOnBackInvokedCallback=\"true\"" !in File("../src/main/AndroidManifest.xml").readText()) return
        // Sets the flag on the application info, then recreates the activity so that its window
        // picks up the flag.
        rule.activity.applicationInfo.apply { privateFlagsExt = privateFlagsExt or ApplicationInfo.PRIVATE_FLAG_EXT_ENABLE_ON_BACK_INVOKED_CALLBACK }
        rule.reopen()
    }

    @Test
    fun deleteForEveryoneOwnMessageAndForMeOthers() {
        send("mine")
        longPress("mine")
        rule.onNodeWithText("Delete").performClick()
        // The user's own message offers delete for everyone, which removes it from the screen and
        // from the core.
        rule.onNodeWithText("Delete for everyone").performClick()
        rule.waitFor { rule.onAllNodesWithText("mine").fetchSemanticsNodes().isEmpty() }
        assertFalse("mine" in coreMessages())

        rule.core.peerSend(GROUP, "Alice", "theirs")
        rule.waitForText("theirs")
        longPress("theirs")
        rule.onNodeWithText("Delete").performClick()
        // Another member's message offers only delete for me, which hides it on screen while the
        // core keeps it.
        rule.onNodeWithText("Delete for everyone").assertDoesNotExist()
        rule.onNodeWithText("Delete for me").performClick()
        rule.onNodeWithText("theirs").assertDoesNotExist()
        assertTrue("theirs" in coreMessages())
    }

    @Test
    fun batchDeleteSelectedMessagesForEveryone() {
        send("one")
        send("two")
        longPress("one")
        rule.onNodeWithText("Select").performClick()
        // In selection mode, a plain click adds a message to the selection.
        rule.onNodeWithText("two").performClick()
        rule.onNodeWithText("2 selected").assertExists()
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Delete for everyone").performClick()
        rule.waitForText("Messages deleted")
        // Both sent messages were deleted and the group had no others, so the core is empty.
        assertTrue(coreMessages().isEmpty())
        rule.onNodeWithText("one").assertDoesNotExist()
    }

    @Test
    fun reactionAddedThenRemovedFromSheetWhichCloses() {
        rule.core.peerSend(GROUP, "Alice", "react to me")
        rule.waitForText("react to me")
        longPress("react to me")
        // A quick 👍 adds one count. Tapping the user's own row in the sheet removes it and closes
        // the sheet, and the core's only message then has no reactions.
        rule.onNodeWithText("👍").performClick()
        rule.waitForText("👍 1")
        rule.onNodeWithText("👍 1").performClick()
        rule.onNodeWithText("You").performClick()
        rule.waitFor { rule.onAllNodesWithText("Reactions").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("👍 1").assertDoesNotExist()
        assertTrue(rule.core.groupMessages(GROUP, null, 1u).single().reactions.isEmpty())
    }

    @Test
    fun sharesLastKnownLocationAndConfirmedContact() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // These coordinates format with five decimals into the exact share text checked below.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405; time = 1 }
        shadowOf(rule.activity.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        rule.onNodeWithContentDescription("Share location").performClick()
        rule.waitFor { "📍 52.52000,13.40500\ngeo:52.52000,13.40500" in coreMessages() }

        // Registers FakeContacts under the contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
        // Id 404 has no row in FakeContacts, so reading the contact fails and the error notice
        // appears.
        pickContact(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "404"))
        rule.waitForText("Couldn't read that contact")
        // Id 7 has the name Ada and one phone number, so the confirmation appears and the sent
        // text is her name line followed by the number.
        pickContact(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"))
        rule.waitForText("Share this contact?")
        rule.onNodeWithText("Send").performClick()
        rule.waitFor { "👤 Ada\n+1 555 0100" in coreMessages() }
    }

    private fun pickContact(uri: Uri) {
        rule.onNodeWithContentDescription("Share contact").performClick()
        val activity = shadowOf(rule.activity)
        // Answers the picker intent that the app started with a result carrying the contact URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    class FakeContacts : ContentProvider() {
        /**
         * The cursor takes the caller's projection. Row values are given in a fixed order: two
         * columns for the contact row, one for the phone row.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                if (uri.lastPathSegment == "7") addRow(arrayOf("7", "Ada"))
                // The phone row is returned only when the query's single argument is contact id 7.
                if (uri == ContactsContract.CommonDataKinds.Phone.CONTENT_URI && args?.single() == "7") addRow(arrayOf("+1 555 0100"))
            }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun leavingKeepsScrollPositionAndReleasesTheScreen() {
        // Forty messages put a load button in front of the older ones after the reopen, and
        // message 25 has to be scrolled to.
        repeat(40) { rule.core.peerSend(GROUP, "Alice", "message $it") }
        rule.reopen()
        rule.waitForText("Load older messages")
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("message 25"))
        val appState = rule.activity.appState
        // Clearing the snapshots first shows that the move to CREATED is what saves the group's
        // scroll position.
        appState.scrollSnapshots.clear()
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertNotNull(appState.scrollSnapshots[GROUP]?.topMessageId)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)

        // After the reopen, the scroll position must be restored and a new controller must replace
        // the old one. The old controller's scope must be cancelled, and the shared_media folder
        // created here must be removed.
        val oldController = appState.conversationController!!
        val tempFiles = File(rule.activity.cacheDir, "shared_media").apply { mkdirs() }
        rule.reopen()
        rule.waitForText("message 25")
        rule.onNodeWithText("message 25").assertIsDisplayed()
        assertNotSame(oldController, appState.conversationController)
        assertFalse(oldController.scope.isActive)
        assertFalse(tempFiles.exists())
    }
}
