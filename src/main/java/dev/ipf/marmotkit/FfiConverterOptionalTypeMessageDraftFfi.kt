/*
 * Encodes a nullable MessageDraftFfi as a one-byte tag, zero meaning null, followed by the draft's
 * own encoding from FfiConverterTypeMessageDraftFfi when the tag is nonzero.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeMessageDraftFfi: FfiConverterRustBuffer<MessageDraftFfi?> {
    override fun read(buf: ByteBuffer): MessageDraftFfi? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeMessageDraftFfi.read(buf)
    }

    override fun allocationSize(value: MessageDraftFfi?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The size is the tag byte plus whatever the draft converter reports for this value.
            return 1UL + FfiConverterTypeMessageDraftFfi.allocationSize(value)
        }
    }

    override fun write(value: MessageDraftFfi?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag is written before the payload so that read knows whether to decode a draft.
            buf.put(1)
            FfiConverterTypeMessageDraftFfi.write(value, buf)
        }
    }
}
