/*
 * Stores each CursorPersistenceFfi value as a 4-byte integer equal to its ordinal plus one, and
 * reads it back by subtracting one; a tag with no matching entry raises RuntimeException.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

public object FfiConverterTypeCursorPersistenceFfi: FfiConverterRustBuffer<CursorPersistenceFfi> {
    public override fun read(buf: ByteBuffer): CursorPersistenceFfi = try {
        CursorPersistenceFfi.entries[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    public override fun allocationSize(value: CursorPersistenceFfi) = 4UL

    public override fun write(value: CursorPersistenceFfi, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
