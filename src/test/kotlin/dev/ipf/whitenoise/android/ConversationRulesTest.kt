/*
 * Checks conversation rules without a screen, against an in-memory core holding one group: sending
 * and refusing blank text, reactions, deleting versus hiding, batch-delete outcomes, scroll
 * snapshots, viewer zoom and pan limits, MIME sniffing and message classification. JUnit builds a
 * new instance per test, so each test starts with a fresh core and app state. open() waits out a
 * controller's first page load before the controller is used. Reported outcomes are read from
 * appState.presented, whose first value is a string resource.
 */
package dev.ipf.whitenoise.android

import android.os.Looper
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import dev.ipf.marmotkit.AppMessageKindFfi
import dev.ipf.marmotkit.AppMessageRecordFfi
import dev.ipf.marmotkit.InMemoryMarmotKit
import dev.ipf.marmotkit.MediaAttachmentReferenceFfi
import dev.ipf.whitenoise.android.core.MessageProjector
import dev.ipf.whitenoise.android.media.MediaReferenceParser
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState
import dev.ipf.whitenoise.android.ui.common.ViewerTransform
import dev.ipf.whitenoise.android.ui.common.applyViewerTransformGesture
import dev.ipf.whitenoise.android.ui.conversation.BatchDeleteScope
import dev.ipf.whitenoise.android.ui.conversation.BatchMessageSelection
import dev.ipf.whitenoise.android.ui.conversation.ConversationScrollSnapshot
import dev.ipf.whitenoise.android.ui.conversation.SaveScrollSnapshot
import dev.ipf.whitenoise.android.ui.conversation.isNearBottom
import dev.ipf.whitenoise.android.ui.conversation.runBatchDeleteAction
import dev.ipf.whitenoise.android.ui.profile.avatarViewerMimeType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConversationRulesTest {
    /**
     * Records authored as "You" are marked mine by the core; peers such as Alice never are.
     */
    private val core = InMemoryMarmotKit("You", listOf(GROUP))
    private val appState = WhiteNoiseAppState(core)

    /** A controller whose first page has loaded. */
    private fun open() = ConversationController(appState, GROUP).also { controller ->
        repeat(500) {
            // Returns once the first page has loaded. Otherwise it runs pending main-looper work
            // and sleeps 5 ms, for at most 500 rounds, then returns the controller even if it is
            // still loading.
            if (!controller.isLoadingOlder()) return@also
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Relies on the sent message being the last timeline row once runBlocking returns.
     */
    private fun ConversationController.sendNow(text: String) = runBlocking { send(text) {} }.let { timeline.last().record }

    @Test
    fun controllerSendsRefusesReactsDeletesAndHides() {
        val controller = open()
        var accepted = false
        runBlocking { controller.send("hi") { accepted = true } }
        assertTrue(accepted)
        // A blank text is refused without running its callback, so accepted stays true, and the
        // refusal is reported instead.
        runBlocking { controller.send("  ") { accepted = false } }
        assertTrue(accepted)
        assertEquals(R.string.message_not_sent to true, appState.presented)
        val mine = controller.timeline.single().record

        runBlocking { controller.toggleReaction("👍", mine) }
        assertEquals(listOf("👍"), controller.timeline.single().record.reactions.map { it.emoji })
        runBlocking { controller.toggleReaction("👍", mine) }
        assertTrue(controller.timeline.single().record.reactions.isEmpty())

        val theirs = core.peerSend(GROUP, "Alice", "theirs")
        // With false, another member's message can't be deleted; the account's own message leaves
        // the core too.
        assertFalse(runBlocking { controller.deleteMessage(theirs, false) })
        assertTrue(runBlocking { controller.deleteMessage(mine, false) })
        assertEquals(listOf("theirs"), core.groupMessages(GROUP, null, 10u).map { it.content })

        assertEquals(listOf("theirs"), open().timeline.map { it.record.content })
        // With true, even another's message is removed: later controllers no longer show it, yet
        // the core keeps it.
        assertTrue(runBlocking { open().deleteMessage(theirs, true) })
        assertTrue(open().timeline.isEmpty())
        assertEquals(1, core.groupMessages(GROUP, null, 10u).size)
    }

    @Test
    fun batchOutcomesAsRunBatchDeleteActionReportsThem() {
        val controller = open()
        val (mine1, mine2) = listOf(controller.sendNow("one"), controller.sendNow("two"))
        val theirs = core.peerSend(GROUP, "Alice", "theirs")
        // Starts from a fully set UI state, checks that the action clears selection, in-flight and
        // confirm, and returns the reported resource.
        fun run(scope: BatchDeleteScope, vararg records: AppMessageRecordFfi): Int? {
            val selections = records.map { BatchMessageSelection(it.messageIdHex, it.isMine) }
            val selected = mutableStateMapOf(*selections.map { it.messageId to it }.toTypedArray())
            val inFlight = mutableStateOf(true)
            val confirm = mutableStateOf(true)
            runBlocking { runBatchDeleteAction(selections, scope, appState, selected, controller, inFlight, confirm) }
            assertFalse(inFlight.value || confirm.value || selected.isNotEmpty())
            return appState.presented?.first
        }
        // An empty selection is complete, nothing deletable is failed and a mix is partial; FOR_ME
        // succeeds for mine and theirs alike.
        assertEquals(R.string.batch_delete_complete, run(BatchDeleteScope.FOR_EVERYONE))
        assertEquals(R.string.batch_delete_failed, run(BatchDeleteScope.FOR_EVERYONE, theirs))
        assertEquals(R.string.batch_delete_partial, run(BatchDeleteScope.FOR_EVERYONE, mine1, theirs))
        assertEquals(R.string.batch_delete_complete, run(BatchDeleteScope.FOR_ME, mine2, theirs))
        // Only mine1 left the core. FOR_ME merely hid two and theirs, so the timeline is empty.
        assertEquals(listOf("two", "theirs"), core.groupMessages(GROUP, null, 10u).map { it.content })
        assertTrue(controller.timeline.isEmpty())
    }

    @Test
    fun scrollSnapshotCountsTheOlderMessagesRowAndDropsTheAnchorAtTheBottom() {
        repeat(5) { core.peerSend(GROUP, "Alice", "m$it") }
        fun snapshot(controller: ConversationController, firstVisible: Int): ConversationScrollSnapshot {
            var saved: ConversationScrollSnapshot? = null
            // The snapshot is handed over only on dispose, so disposing at once fills saved.
            SaveScrollSnapshot(controller, LazyListState(firstVisible), { saved = it }).dispose()
            return saved!!
        }
        val short = open()
        // Index 3 gives m2, so one list row precedes the messages.
        assertEquals("m2", short.timeline.first { it.id == snapshot(short, 3).topMessageId }.record.content)
        assertTrue(snapshot(short, 4).wasNearBottom)
        assertNull(snapshot(short, 4).topMessageId)

        // With 35 messages, older ones stay unloaded, and index 3 maps to timeline[1]: the
        // older-messages row adds a second leading row.
        repeat(30) { core.peerSend(GROUP, "Alice", "n$it") }
        val long = open()
        assertTrue(long.hasMoreBefore)
        assertEquals(long.timeline[1].id, snapshot(long, 3).topMessageId)
        assertFalse(isNearBottom(LazyListState(29), 30, true))
        assertTrue(isNearBottom(LazyListState(0), 0, true))
    }

    @Test
    fun transformStaysWithinScaleBoundsAndTheFittedImagesOverflow() {
        val start = ViewerTransform(1f, Offset.Zero)
        fun apply(current: ViewerTransform, zoom: Float, pan: Offset) = applyViewerTransformGesture(current, zoom, pan, 100, 200, 100, 100)
        // Scale is held within 1..5 (10 gives 5, and 2×0.1 gives 1), and at scale 1 a pan is
        // dropped.
        assertEquals(5f, apply(start, 10f, Offset.Zero).scale)
        assertEquals(1f, apply(ViewerTransform(2f, Offset(30f, 0f)), 0.1f, Offset.Zero).scale)
        assertEquals(Offset.Zero, apply(start, 1f, Offset(50f, 50f)).offset)
        // Expected offsets fit a limit of (100·scale − 100)/2 on x and (100·scale − 200)/2 on y,
        // never below 0: scale 2 gives 50 and 0, and scale 3 gives 100 and 50.
        assertEquals(Offset(50f, 0f), apply(start, 2f, Offset(80f, 80f)).offset)
        assertEquals(Offset(-100f, -50f), apply(ViewerTransform(3f, Offset.Zero), 1f, Offset(-150f, -80f)).offset)
    }

    @Test
    fun mimeTypeBySignatureThenNameAndMediaKinds() {
        // Byte signatures beat the file name either way; the name decides only when the bytes are
        // unrecognised.
        assertEquals("image/png", avatarViewerMimeType(PNG, "a.jpg"))
        assertEquals("image/jpeg", avatarViewerMimeType(byteArrayOf(-1, -40, -1, 0), "a.png"))
        assertEquals("image/webp", avatarViewerMimeType("RIFF0000WEBP".toByteArray(), "a"))
        assertEquals("image/gif", avatarViewerMimeType(byteArrayOf(1), "a.GIF"))
        assertEquals("image/jpeg", avatarViewerMimeType(byteArrayOf(1), "avatar"))

        // Video comes from the MIME type, or from a case-insensitive extension when the type is
        // octet-stream; an image type wins over the name.
        assertTrue(MediaReferenceParser.isVideoMedia(MediaAttachmentReferenceFfi("1", "a", "video/mp4")))
        assertTrue(MediaReferenceParser.isVideoMedia(MediaAttachmentReferenceFfi("1", "clip.MOV", "application/octet-stream")))
        assertFalse(MediaReferenceParser.isVideoMedia(MediaAttachmentReferenceFfi("1", "clip.mp4", "image/png")))

        val record = core.peerSend(GROUP, "Alice", "hi")
        assertFalse(MessageProjector.isGroupSystem(record) || MessageProjector.isEdit(record))
        assertTrue(MessageProjector.isEdit(core.peerEdit(GROUP, "Alice", record.messageIdHex, "hey")))
        assertFalse(MessageProjector.isEdit(record.copy(kind = AppMessageKindFfi.EDIT, targetMessageIdHex = null)))
        assertTrue(MessageProjector.isGroupSystem(core.peerSetGroupPicture(GROUP, "Bob", PNG)))
    }
}
