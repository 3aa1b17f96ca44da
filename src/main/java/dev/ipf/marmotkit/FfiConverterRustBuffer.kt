package dev.ipf.marmotkit

/**
 * A converter whose FFI type is a [RustBuffer] holding the value's written bytes.
 */
public interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * Reads the value from the buffer's bytes and frees the buffer. Bytes left over mean the two
     * sides disagree on the layout, so they fail the lift.
     */
    override fun lift(value: RustBuffer.ByValue): KotlinType {
        try {
            val buf = value.asByteBuffer()
            val item = read(buf)
            if (buf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            RustBuffer.free(value)
        }
    }

    /**
     * Allocates [allocationSize] bytes and writes the value into them; len is what was written.
     */
    override fun lower(value: KotlinType): RustBuffer.ByValue {
        val rbuf = RustBuffer.alloc(allocationSize(value))
        val buf = rbuf.asByteBuffer()
        write(value, buf)
        rbuf.len = buf.position().toLong()
        return rbuf
    }
}
