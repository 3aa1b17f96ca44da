/*
 * Passes Double values unchanged through lift and lower, and reads or writes each one as a single
 * eight-byte double at the ByteBuffer's current position.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterDouble: FfiConverter<Double, Double> {
    override fun lift(value: Double): Double {
        return value
    }

    override fun read(buf: ByteBuffer): Double {
        return buf.getDouble()
    }

    override fun lower(value: Double): Double {
        return value
    }

    /**
     * Eight bytes is the width that putDouble writes and getDouble reads.
     */
    override fun allocationSize(value: Double) = 8UL

    override fun write(value: Double, buf: ByteBuffer) {
        buf.putDouble(value)
    }
}
