/*
 * Encodes a list of MessageDraftSummaryFfi as a four-byte Int count followed by each summary's
 * encoding from FfiConverterTypeMessageDraftSummaryFfi, in list order.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeMessageDraftSummaryFfi: FfiConverterRustBuffer<List<MessageDraftSummaryFfi>> {
    override fun read(buf: ByteBuffer): List<MessageDraftSummaryFfi> {
        // The count is read first and decides how many summaries are taken from the buffer.
        val len = buf.getInt()
        return List<MessageDraftSummaryFfi>(len) {
            FfiConverterTypeMessageDraftSummaryFfi.read(buf)
        }
    }

    override fun allocationSize(value: List<MessageDraftSummaryFfi>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeMessageDraftSummaryFfi.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<MessageDraftSummaryFfi>, buf: ByteBuffer) {
        // The count must come before the elements, since read relies on it to know when to stop.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeMessageDraftSummaryFfi.write(it, buf)
        }
    }
}
