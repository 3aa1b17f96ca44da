/*
 * Encodes a list of MessageDraftAttachmentSummaryFfi as a four-byte Int count, then each summary
 * in list order using FfiConverterTypeMessageDraftAttachmentSummaryFfi for the bytes of each
 * element.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeMessageDraftAttachmentSummaryFfi: FfiConverterRustBuffer<List<MessageDraftAttachmentSummaryFfi>> {
    override fun read(buf: ByteBuffer): List<MessageDraftAttachmentSummaryFfi> {
        val len = buf.getInt()
        // The lambda runs once per index, from first to last, so elements come back in the order
        // they were written.
        return List<MessageDraftAttachmentSummaryFfi>(len) {
            FfiConverterTypeMessageDraftAttachmentSummaryFfi.read(buf)
        }
    }

    override fun allocationSize(value: List<MessageDraftAttachmentSummaryFfi>): ULong {
        val sizeForLength = 4UL
        // The total is 4 bytes for the count plus the reported size of every summary, and an empty
        // list gives 4.
        val sizeForItems = value.map { FfiConverterTypeMessageDraftAttachmentSummaryFfi.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<MessageDraftAttachmentSummaryFfi>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeMessageDraftAttachmentSummaryFfi.write(it, buf)
        }
    }
}
