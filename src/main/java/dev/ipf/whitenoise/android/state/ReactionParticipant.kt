package dev.ipf.whitenoise.android.state

import dev.ipf.marmotkit.AppMessageRecordFfi

/** Who reacted to a message, and with which emoji. */
data class ReactionParticipant(val name: String, val emoji: String, val isMine: Boolean)

/** The participants of [record]'s reactions, in the order they reacted. */
fun reactionParticipants(record: AppMessageRecordFfi): List<ReactionParticipant> =
    record.reactions.map { ReactionParticipant(it.authorName, it.emoji, it.isMine) }
