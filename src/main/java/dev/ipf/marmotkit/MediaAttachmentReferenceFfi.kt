package dev.ipf.marmotkit

/**
 * Names an attachment of a sent message; its bytes are fetched by this reference.
 */
data class MediaAttachmentReferenceFfi (
    var id: kotlin.String,
    var fileName: kotlin.String,
    var mediaType: kotlin.String
) {
    companion object
}
