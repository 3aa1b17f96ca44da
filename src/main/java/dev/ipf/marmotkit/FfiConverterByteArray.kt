/*
 * Stores a byte array as a 4-byte length followed by its raw bytes, and reads it back in the same
 * layout.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

/**
 * A 4-byte length, then the bytes themselves.
 */
public object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer): ByteArray {
        val bytes = ByteArray(buf.getInt())
        buf.get(bytes)
        return bytes
    }

    /**
     * The 4 length bytes plus the payload, so a 3-byte array takes 7.
     */
    override fun allocationSize(value: ByteArray): ULong = 4UL + value.size.toULong()

    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}
