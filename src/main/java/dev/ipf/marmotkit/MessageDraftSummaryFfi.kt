/*
 * Carries the same fields as the draft type, except that attachments are summaries holding only
 * id, name, media type and plaintext size.
 */
package dev.ipf.marmotkit

data class MessageDraftSummaryFfi (
    var groupIdHex: kotlin.String,
    var content: kotlin.String,
    var replyToMessageIdHex: kotlin.String?,
    var mediaAttachments: kotlin.collections.List<MessageDraftAttachmentSummaryFfi>,
    var createdAtMs: kotlin.Long,
    var updatedAtMs: kotlin.Long
) {
    companion object
}
