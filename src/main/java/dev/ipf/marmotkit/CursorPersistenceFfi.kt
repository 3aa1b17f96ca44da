/*
 * Lists two cursor persistence modes, ADVANCE and FROZEN, in declared order.
 */
package dev.ipf.marmotkit

enum class CursorPersistenceFfi {
    ADVANCE,
    FROZEN,
    ;

    companion object
}
