package dev.ipf.marmotkit

/**
 * Turns the error buffer of a failed native call into the library's exception type.
 */
interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
