/*
 * Converts a full message draft to and from a ByteBuffer, passing the attachment list to the
 * attachment sequence converter, so each attachment's plaintext bytes are included. The fields go
 * in a fixed order: group id, content, optional reply target, attachments, then the two
 * millisecond timestamps. read, write and allocationSize must keep this order in step.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterTypeMessageDraftFfi: FfiConverterRustBuffer<MessageDraftFfi> {
    /**
     * Both Long reads are positional, so createdAtMs is read before updatedAtMs. Swapping them in
     * write alone would exchange the two timestamps without any error.
     */
    override fun read(buf: ByteBuffer): MessageDraftFfi = MessageDraftFfi(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterOptionalString.read(buf),
        FfiConverterSequenceTypeMessageDraftAttachmentFfi.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
    )

    /**
     * The attachment term depends on how many attachments the list holds and how large each one
     * is.
     */
    override fun allocationSize(value: MessageDraftFfi) = (
            FfiConverterString.allocationSize(value.groupIdHex) +
            FfiConverterString.allocationSize(value.content) +
            FfiConverterOptionalString.allocationSize(value.replyToMessageIdHex) +
            FfiConverterSequenceTypeMessageDraftAttachmentFfi.allocationSize(value.mediaAttachments) +
            FfiConverterLong.allocationSize(value.createdAtMs) +
            FfiConverterLong.allocationSize(value.updatedAtMs)
    )

    override fun write(value: MessageDraftFfi, buf: ByteBuffer) {
            FfiConverterString.write(value.groupIdHex, buf)
            FfiConverterString.write(value.content, buf)
            FfiConverterOptionalString.write(value.replyToMessageIdHex, buf)
            FfiConverterSequenceTypeMessageDraftAttachmentFfi.write(value.mediaAttachments, buf)
            FfiConverterLong.write(value.createdAtMs, buf)
            FfiConverterLong.write(value.updatedAtMs, buf)
    }
}
