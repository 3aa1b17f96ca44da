package dev.ipf.marmotkit

/**
 * One file attachment to reference in a sent message. Optional
 * `dim`/`thumbhash`/`durationSeconds` describe media.
 */
data class MessageDraftAttachmentFfi (
    var `id`: kotlin.String, 
    var `fileName`: kotlin.String, 
    var `mediaType`: kotlin.String, 
    var `plaintext`: kotlin.ByteArray, 
    var `dim`: kotlin.String?, 
    var `thumbhash`: kotlin.String?, 
    var `durationSeconds`: kotlin.Double?, 
    var `waveformSamples`: kotlin.collections.List<kotlin.Double>
) {
    /**
     * The empty companion lets callers add static-style extensions. Data-class equality compares
     * the plaintext array by reference, not by its contents.
     */
    companion object
}
