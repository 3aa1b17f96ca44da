package dev.ipf.marmotkit

/**
 * The native messaging core as the app calls it. Every member fails with [MarmotKitException],
 * for example [MarmotKitException.UnknownGroup] for a group the account is not in.
 */
interface MarmotKitInterface {
    /**
     * Up to [limit] of the group's messages older than [beforeMessageIdHex] (the newest when
     * null), oldest first.
     */
    fun groupMessages(groupIdHex: String, beforeMessageIdHex: String?, limit: UInt): List<AppMessageRecordFfi>

    /**
     * Sends [draft] to its group and returns the accepted message. A draft with neither text nor
     * attachments fails with [MarmotKitException.InvalidMessageDraft].
     */
    fun sendMessage(draft: MessageDraftFfi): AppMessageRecordFfi

    /** Adds the account's [emoji] reaction to the message, or removes it; returns the message. */
    fun toggleReaction(groupIdHex: String, messageIdHex: String, emoji: String): AppMessageRecordFfi

    /** Deletes one of the account's own messages for every member. */
    fun deleteMessage(groupIdHex: String, messageIdHex: String)

    fun attachmentBytes(groupIdHex: String, reference: MediaAttachmentReferenceFfi): ByteArray

    /** The group's picture, or null when it has none. */
    fun groupPicture(groupIdHex: String): ByteArray?

    /** Calls [listener] with each message that other members send; closing it stops that. */
    fun subscribeGroupMessages(groupIdHex: String, listener: (AppMessageRecordFfi) -> Unit): AutoCloseable
}
