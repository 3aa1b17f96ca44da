package dev.ipf.marmotkit

enum class AppMessageKindFfi {
    CHAT,
    /** Replaces the content of the message named by targetMessageIdHex. */
    EDIT,
    /** A change to the group itself, told by the group rather than by a member. */
    GROUP_SYSTEM,
    ;

    companion object
}

/**
 * One reaction on a message: the emoji and who reacted with it.
 */
data class MessageReactionFfi (
    var emoji: kotlin.String,
    var authorName: kotlin.String,
    var isMine: kotlin.Boolean
) {
    companion object
}

/**
 * One message of a group's timeline as the app shows it. isMine is true for the active account's
 * own messages.
 */
data class AppMessageRecordFfi (
    var messageIdHex: kotlin.String,
    var groupIdHex: kotlin.String,
    var authorName: kotlin.String,
    var isMine: kotlin.Boolean,
    var kind: AppMessageKindFfi,
    var content: kotlin.String,
    var targetMessageIdHex: kotlin.String?,
    var mediaAttachments: kotlin.collections.List<MediaAttachmentReferenceFfi>,
    var reactions: kotlin.collections.List<MessageReactionFfi>,
    var createdAtMs: kotlin.Long
) {
    companion object
}
