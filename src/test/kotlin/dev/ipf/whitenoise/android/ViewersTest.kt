/*
 * Tests the media and avatar viewers end to end: saving writes the image into the gallery, sharing
 * starts a chooser, and a failed fetch is announced as a failed save. Before each test,
 * FakeGallery is registered under the MediaStore authority. The app's gallery writes then land in
 * its saved list, where each test checks the MIME type and the bytes written.
 */
package dev.ipf.whitenoise.android

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.ipf.marmotkit.MediaAttachmentReferenceFfi
import dev.ipf.marmotkit.MessageDraftAttachmentFfi
import dev.ipf.whitenoise.android.ui.conversation.media.saveMediaAndAnnounce
import java.io.File
import java.util.Base64
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A 1x1 PNG. */
val PNG: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

@RunWith(RobolectricTestRunner::class)
class ViewersTest {
    @get:Rule val rule = chatRule()
    private lateinit var gallery: FakeGallery

    @Before
    fun setUpGallery() {
        // Registered anew per test, so saved starts empty.
        gallery = Robolectric.setupContentProvider(FakeGallery::class.java, MediaStore.AUTHORITY)
    }

    @Test
    fun mediaViewerSavesAndSharesTheAttachment() {
        rule.core.peerSend(GROUP, "Alice", "look", MessageDraftAttachmentFfi("a", "photo.png", "image/png", PNG, null, null, null, emptyList()))
        rule.waitForText("📎 photo.png")
        rule.onNodeWithText("📎 photo.png").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.waitForText("Saved to the gallery")
        // single() also proves that Save inserted exactly one item; the bytes check reads the temp
        // file it was written to.
        assertEquals("image/png", gallery.saved.single().first.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertArrayEquals(PNG, gallery.saved.single().second.readBytes())

        rule.onNodeWithText("Share").performClick()
        var started: Intent? = null
        // Polls until the activity has a started intent and keeps it for the checks below.
        rule.waitFor { shadowOf(rule.activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("Save").assertDoesNotExist()
    }

    @Test
    fun failedFetchIsToldAsAFailedSave() {
        val snackbar = SnackbarHostState()
        val controller = rule.activity.appState.conversationController!!
        // The core holds no bytes under the id "missing", so fetching the attachment fails; in
        // this core that is an Io error.
        val missing = MediaAttachmentReferenceFfi("missing", "x.png", "image/png")
        // Runs on the controller's scope with its own snackbar, so only the reported text is
        // checked.
        controller.scope.launch { saveMediaAndAnnounce(snackbar, "saved", "failed", controller, "m", 0, missing, false, rule.activity) }
        rule.waitFor { snackbar.currentSnackbarData?.visuals?.message == "failed" }
        assertEquals(0, gallery.saved.size)
    }

    @Test
    fun avatarViewerSavesTheGroupPicture() {
        rule.core.peerSetGroupPicture(GROUP, "Bob", PNG)
        // Waits until the group picture is on screen, which happens only after the change is
        // delivered.
        rule.waitFor { rule.onAllNodesWithContentDescription("Group picture").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Group picture").performClick()
        rule.onNodeWithContentDescription("Actions").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.waitForText("Saved to the gallery")
        assertEquals("image/png", gallery.saved.single().first.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertArrayEquals(PNG, gallery.saved.single().second.readBytes())
    }

    /** The gallery's MediaStore: each inserted item's values, and the file its bytes go to. */
    class FakeGallery : ContentProvider() {
        /**
         * Each insert's values, paired with the temp file its bytes are written to through
         * openFile.
         */
        val saved = mutableListOf<Pair<ContentValues, File>>()

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Copies the values so later changes by the caller can't alter what the test checks;
            // each insert gets its own temp file.
            saved += ContentValues(values) to File.createTempFile("gallery", null)
            // The returned URI ends with the item's index in saved, which openFile parses back.
            return Uri.withAppendedPath(uri, "${saved.size - 1}")
        }

        /**
         * Opens that item's file in the mode the caller asks for; a URI whose last segment isn't
         * such an index throws.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(saved[uri.lastPathSegment!!.toInt()].second, ParcelFileDescriptor.parseMode(mode))

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
