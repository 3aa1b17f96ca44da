/*
 * Converts a draft attachment summary to and from a ByteBuffer as three strings followed by an
 * unsigned 64-bit plaintext size. read, write and allocationSize all handle these four fields in
 * the same order.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterTypeMessageDraftAttachmentSummaryFfi: FfiConverterRustBuffer<MessageDraftAttachmentSummaryFfi> {
    override fun read(buf: ByteBuffer): MessageDraftAttachmentSummaryFfi = MessageDraftAttachmentSummaryFfi(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterULong.read(buf),
    )

    /**
     * Sums each field's encoded size, so adding a field to write without adding it here leaves the
     * buffer too small.
     */
    override fun allocationSize(value: MessageDraftAttachmentSummaryFfi) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.fileName) +
            FfiConverterString.allocationSize(value.mediaType) +
            FfiConverterULong.allocationSize(value.plaintextSize)
    )

    override fun write(value: MessageDraftAttachmentSummaryFfi, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.fileName, buf)
            FfiConverterString.write(value.mediaType, buf)
            FfiConverterULong.write(value.plaintextSize, buf)
    }
}
