/*
 * Converts a message draft's media attachment to and from a ByteBuffer by handing each field to
 * the converter for its type. read, write and allocationSize must visit the same eight fields in
 * the same order: id, file name, media type, plaintext bytes, two optional strings, an optional
 * duration and the waveform samples. If one method's order differs from the others, values decode
 * into the wrong fields or the buffer is misread.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterTypeMessageDraftAttachmentFfi: FfiConverterRustBuffer<MessageDraftAttachmentFfi> {
    /**
     * Arguments are passed by position, so this read order must match both the constructor's
     * parameter order and the order used by write. Swapping two of the three leading strings would
     * raise no error but would put values in the wrong fields.
     */
    override fun read(buf: ByteBuffer): MessageDraftAttachmentFfi = MessageDraftAttachmentFfi(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterByteArray.read(buf),
        FfiConverterOptionalString.read(buf),
        FfiConverterOptionalString.read(buf),
        FfiConverterOptionalDouble.read(buf),
        FfiConverterSequenceDouble.read(buf),
    )

    override fun allocationSize(value: MessageDraftAttachmentFfi) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.fileName) +
            FfiConverterString.allocationSize(value.mediaType) +
            FfiConverterByteArray.allocationSize(value.plaintext) +
            FfiConverterOptionalString.allocationSize(value.dim) +
            FfiConverterOptionalString.allocationSize(value.thumbhash) +
            FfiConverterOptionalDouble.allocationSize(value.durationSeconds) +
            FfiConverterSequenceDouble.allocationSize(value.waveformSamples)
    )

    /**
     * Writes fields in the same order that read consumes them, and allocationSize sums exactly
     * these fields, so a buffer sized by it fits this output.
     */
    override fun write(value: MessageDraftAttachmentFfi, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.fileName, buf)
            FfiConverterString.write(value.mediaType, buf)
            FfiConverterByteArray.write(value.plaintext, buf)
            FfiConverterOptionalString.write(value.dim, buf)
            FfiConverterOptionalString.write(value.thumbhash, buf)
            FfiConverterOptionalDouble.write(value.durationSeconds, buf)
            FfiConverterSequenceDouble.write(value.waveformSamples, buf)
    }
}
