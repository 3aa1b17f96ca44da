package dev.ipf.whitenoise.android.media

import dev.ipf.marmotkit.MediaAttachmentReferenceFfi

object MediaReferenceParser {
    private val videoExtensions = setOf("mp4", "m4v", "mov", "webm", "mkv", "3gp")

    /** By the media type, or by the file name's extension where the type is not specific. */
    fun isVideoMedia(ref: MediaAttachmentReferenceFfi): Boolean {
        val mediaType = ref.mediaType.lowercase()
        if (mediaType.startsWith("video/")) return true
        return (mediaType.isBlank() || mediaType == "application/octet-stream") &&
            ref.fileName.substringAfterLast('.', "").lowercase() in videoExtensions
    }
}
