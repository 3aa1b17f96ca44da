package dev.ipf.marmotkit

import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A buffer of bytes handed across the FFI: [capacity] bytes at [data], of which [len] are in use.
 * Its memory comes from JNA, so [alloc] and [free] must be paired.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * The buffer's bytes in use, big-endian as both sides write them.
     */
    fun asByteBuffer(): ByteBuffer =
        (data?.getByteBuffer(0, len) ?: ByteBuffer.allocate(0)).order(ByteOrder.BIG_ENDIAN)

    companion object {
        fun alloc(size: ULong): ByValue = ByValue().apply {
            capacity = size.toLong()
            len = capacity
            // JNA refuses a zero-byte allocation, and an empty buffer needs no memory.
            data = if (size > 0UL) Pointer(Native.malloc(capacity)) else null
        }

        fun free(buf: ByValue) {
            buf.data?.let { Native.free(Pointer.nativeValue(it)) }
            buf.data = null
            buf.capacity = 0
            buf.len = 0
        }
    }
}
