/*
 * Encodes a nullable Double as a one-byte tag, zero for null and one for present, followed by the
 * eight-byte double only when present.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterOptionalDouble: FfiConverterRustBuffer<Double?> {
    override fun read(buf: ByteBuffer): Double? {
        // Any nonzero tag byte counts as present, not just one.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterDouble.read(buf)
    }

    override fun allocationSize(value: Double?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A present value takes 1 + 8 = 9 bytes; null takes just the tag byte.
            return 1UL + FfiConverterDouble.allocationSize(value)
        }
    }

    override fun write(value: Double?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterDouble.write(value, buf)
        }
    }
}
