package dev.ipf.whitenoise.android.core

import dev.ipf.marmotkit.AppMessageKindFfi
import dev.ipf.marmotkit.AppMessageRecordFfi

/** How a timeline record is shown: as a message, as a group system row, or folded into another. */
object MessageProjector {
    fun isGroupSystem(record: AppMessageRecordFfi) = record.kind == AppMessageKindFfi.GROUP_SYSTEM

    /** An edit is no row of its own: it changes the text of the message it targets. */
    fun isEdit(record: AppMessageRecordFfi) = record.kind == AppMessageKindFfi.EDIT && record.targetMessageIdHex != null
}
