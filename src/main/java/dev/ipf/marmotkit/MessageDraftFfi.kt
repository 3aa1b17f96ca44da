/*
 * Holds a message draft for one group: text, optional reply target, attachments, and created and
 * updated times in milliseconds.
 */
package dev.ipf.marmotkit

data class MessageDraftFfi (
    var groupIdHex: kotlin.String,
    var content: kotlin.String,
    var replyToMessageIdHex: kotlin.String?,
    var mediaAttachments: kotlin.collections.List<MessageDraftAttachmentFfi>,
    var createdAtMs: kotlin.Long,
    var updatedAtMs: kotlin.Long
) {
    companion object
}
