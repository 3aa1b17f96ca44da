/*
 * Stores a string as its UTF-8 byte count followed by those bytes, so the length counts bytes
 * rather than characters.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

/**
 * A 4-byte length, then that many bytes of UTF-8.
 */
public object FfiConverterString : FfiConverterRustBuffer<String> {
    override fun read(buf: ByteBuffer): String {
        val bytes = ByteArray(buf.getInt())
        buf.get(bytes)
        return bytes.toString(Charsets.UTF_8)
    }

    /**
     * Encodes to UTF-8 to measure, and write encodes again; "é" takes 4 + 2 = 6 bytes.
     */
    override fun allocationSize(value: String): ULong = 4UL + value.toByteArray(Charsets.UTF_8).size.toULong()

    override fun write(value: String, buf: ByteBuffer) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        buf.putInt(bytes.size)
        buf.put(bytes)
    }
}
