/*
 * Converts a draft summary to and from a ByteBuffer with the same field layout as the full draft
 * converter. The only difference is the attachment list, which uses the summary converter, so each
 * entry carries an id, a name, a media type and a size rather than bytes and media metadata. read,
 * write and allocationSize share this order.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterTypeMessageDraftSummaryFfi: FfiConverterRustBuffer<MessageDraftSummaryFfi> {
    override fun read(buf: ByteBuffer): MessageDraftSummaryFfi = MessageDraftSummaryFfi(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterOptionalString.read(buf),
        FfiConverterSequenceTypeMessageDraftAttachmentSummaryFfi.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
    )

    /**
     * The attachment term depends on how many summaries the list holds and what each one contains.
     */
    override fun allocationSize(value: MessageDraftSummaryFfi) = (
            FfiConverterString.allocationSize(value.groupIdHex) +
            FfiConverterString.allocationSize(value.content) +
            FfiConverterOptionalString.allocationSize(value.replyToMessageIdHex) +
            FfiConverterSequenceTypeMessageDraftAttachmentSummaryFfi.allocationSize(value.mediaAttachments) +
            FfiConverterLong.allocationSize(value.createdAtMs) +
            FfiConverterLong.allocationSize(value.updatedAtMs)
    )

    /**
     * Follows read step by step: a field written here but not read there would shift every later
     * read onto the wrong bytes.
     */
    override fun write(value: MessageDraftSummaryFfi, buf: ByteBuffer) {
            FfiConverterString.write(value.groupIdHex, buf)
            FfiConverterString.write(value.content, buf)
            FfiConverterOptionalString.write(value.replyToMessageIdHex, buf)
            FfiConverterSequenceTypeMessageDraftAttachmentSummaryFfi.write(value.mediaAttachments, buf)
            FfiConverterLong.write(value.createdAtMs, buf)
            FfiConverterLong.write(value.updatedAtMs, buf)
    }
}
