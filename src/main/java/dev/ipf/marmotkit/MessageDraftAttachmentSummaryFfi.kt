/*
 * Holds one draft attachment's id, file name, media type and unsigned plaintext size.
 */
package dev.ipf.marmotkit

data class MessageDraftAttachmentSummaryFfi (
    var id: kotlin.String,
    var fileName: kotlin.String,
    var mediaType: kotlin.String,
    var plaintextSize: kotlin.ULong
) {
    companion object
}
