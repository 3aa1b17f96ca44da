/*
 * Encodes a list of MessageDraftAttachmentFfi as a four-byte Int count followed by each attachment
 * in order, delegating each element to FfiConverterTypeMessageDraftAttachmentFfi.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeMessageDraftAttachmentFfi: FfiConverterRustBuffer<List<MessageDraftAttachmentFfi>> {
    override fun read(buf: ByteBuffer): List<MessageDraftAttachmentFfi> {
        val len = buf.getInt()
        // Elements are decoded one after another from the shared buffer, so each read must consume
        // exactly what write produced.
        return List<MessageDraftAttachmentFfi>(len) {
            FfiConverterTypeMessageDraftAttachmentFfi.read(buf)
        }
    }

    override fun allocationSize(value: List<MessageDraftAttachmentFfi>): ULong {
        val sizeForLength = 4UL
        // Elements can differ in size, so each one is measured before summing.
        val sizeForItems = value.map { FfiConverterTypeMessageDraftAttachmentFfi.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<MessageDraftAttachmentFfi>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeMessageDraftAttachmentFfi.write(it, buf)
        }
    }
}
