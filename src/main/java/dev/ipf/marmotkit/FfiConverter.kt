package dev.ipf.marmotkit

import java.nio.ByteBuffer

/**
 * Moves one Kotlin type across the FFI: [lower] and [lift] convert to and from the FFI type,
 * while [write] and [read] put the value into, and take it from, a buffer of [allocationSize]
 * bytes.
 */
public interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType

    fun lower(value: KotlinType): FfiType

    fun read(buf: ByteBuffer): KotlinType

    /**
     * The exact number of bytes that [write] puts into the buffer for this value.
     */
    fun allocationSize(value: KotlinType): ULong

    fun write(value: KotlinType, buf: ByteBuffer)
}
