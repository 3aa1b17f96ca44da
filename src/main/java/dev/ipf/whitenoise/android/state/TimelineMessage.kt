package dev.ipf.whitenoise.android.state

import dev.ipf.marmotkit.AppMessageRecordFfi

/** One entry of a conversation's timeline; [id] is stable for the message's lifetime. */
data class TimelineMessage(val id: String, val record: AppMessageRecordFfi)
