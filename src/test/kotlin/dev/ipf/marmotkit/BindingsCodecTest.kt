/*
 * Checks the binding converters that carry values across the native boundary as byte buffers. Most
 * values go through roundTrip, which lowers a value, asserts that the buffer length equals the
 * converter's predicted allocationSize, and lifts the value back. A wrong size or a lost field
 * therefore fails the test. Other tests write raw tags into buffers to check that enum and error
 * tags decode to the right case, and that unknown tags or leftover bytes throw.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class BindingsCodecTest {
    /**
     * The two attachments cover both shapes: one has bytes, a null field and a list of values, and
     * the other has empty bytes, its other nullable fields null and an empty list.
     */
    private val voice = MessageDraftAttachmentFfi("a1", "voice.m4a", "audio/mp4", byteArrayOf(1, 2, 3), null, "th", 2.5, listOf(0.1, 0.9))
    private val photo = MessageDraftAttachmentFfi("a2", "photo.jpg", "image/jpeg", ByteArray(0), "10x20", null, null, emptyList())

    /** Lowers [value] to a RustBuffer of exactly allocationSize bytes and lifts it back. */
    private fun <T> roundTrip(converter: FfiConverterRustBuffer<T>, value: T): T {
        val buffer = converter.lower(value)
        assertEquals(converter.allocationSize(value).toLong(), buffer.len)
        return converter.lift(buffer)
    }

    @Test
    fun draftWithAttachmentsRoundTrips() {
        // The text contains an accented letter and an emoji, so multibyte UTF-8 must be sized and
        // copied exactly. The two longs include a negative value.
        val draft = MessageDraftFfi("g1", "héllo 👋", "r1", listOf(voice, photo), 1L, -2L)
        val back = roundTrip(FfiConverterOptionalTypeMessageDraftFfi, draft)!!
        // Data-class equality compares the plaintext arrays by reference, so they are compared apart.
        assertEquals(draft.copy(mediaAttachments = emptyList()), back.copy(mediaAttachments = emptyList()))
        draft.mediaAttachments.zip(back.mediaAttachments).forEach { (sent, lifted) ->
            assertArrayEquals(sent.plaintext, lifted.plaintext)
            // Putting the sent array into the lifted copy leaves only the other fields to compare.
            assertEquals(sent, lifted.copy(plaintext = sent.plaintext))
        }
        // The optional converter must also carry null.
        assertNull(roundTrip(FfiConverterOptionalTypeMessageDraftFfi, null))
    }

    @Test
    fun draftSummariesRoundTrip() {
        val summaries = listOf(
            MessageDraftSummaryFfi("g1", "", null, listOf(MessageDraftAttachmentSummaryFfi("a1", "f", "image/png", ULong.MAX_VALUE)), 3L, 4L),
            MessageDraftSummaryFfi("g2", "text", "r", emptyList(), 5L, 6L),
        )
        assertEquals(summaries, roundTrip(FfiConverterSequenceTypeMessageDraftSummaryFfi, summaries))
    }

    @Test
    fun cursorPersistenceTagsAreOneBasedAndABadTagIsRefused() {
        val buf = ByteBuffer.allocate(4)
        FfiConverterTypeCursorPersistenceFfi.write(CursorPersistenceFfi.FROZEN, buf)
        // FROZEN is written as tag 2, and the reads below refuse tags 0 and 3.
        assertEquals(2, buf.getInt(0))
        assertEquals(CursorPersistenceFfi.FROZEN, roundTrip(FfiConverterTypeCursorPersistenceFfi, CursorPersistenceFfi.FROZEN))
        assertThrows(RuntimeException::class.java) { FfiConverterTypeCursorPersistenceFfi.read(ByteBuffer.allocate(4).putInt(0, 0)) }
        assertThrows(RuntimeException::class.java) { FfiConverterTypeCursorPersistenceFfi.read(ByteBuffer.allocate(4).putInt(0, 3)) }
    }

    @Test
    fun errorHandlerLiftsTheTaggedSubclassWithFieldsInOrder() {
        // The buffer holds a four-byte tag and then two strings written by FfiConverterString.
        // Fourteen bytes are the tag plus two one-character strings, each with a four-byte length.
        val bytes = ByteBuffer.allocate(14).putInt(16).apply { FfiConverterString.write("g", this) }.apply { FfiConverterString.write("m", this) }
        val buffer = RustBuffer.alloc(14UL).apply { asByteBuffer().put(bytes.array()) }
        // The cast fails the test if the tag lifts to any other subclass, and the fields must come
        // out in the order they were written.
        val error = MarmotKitException.ErrorHandler.lift(buffer) as MarmotKitException.MemberNotInGroup
        assertEquals("g" to "m", error.groupIdHex to error.memberIdHex)

        // An error with no fields takes only its four-byte tag.
        assertEquals(4UL, FfiConverterTypeMarmotKitError.allocationSize(MarmotKitException.TransportClosed()))
        // The lifted Runtime error's message is the field value prefixed with "details=".
        assertEquals("details=x", roundTrip(FfiConverterTypeMarmotKitError, MarmotKitException.Runtime("x")).message)
        assertThrows(RuntimeException::class.java) { FfiConverterTypeMarmotKitError.read(ByteBuffer.allocate(4).putInt(0, 29)) }
    }

    @Test
    fun bytesLeftOverFailTheLift() {
        // An error buffer holds a tag plus a string. Read as a cursor persistence tag, it leaves
        // bytes unread, and lift must throw instead of ignoring them.
        val tagAndString = FfiConverterTypeMarmotKitError.lower(MarmotKitException.DuplicateIdentity("me"))
        assertThrows(RuntimeException::class.java) { FfiConverterTypeCursorPersistenceFfi.lift(tagAndString) }
    }
}
