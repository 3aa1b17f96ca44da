/*
 * Picks a MIME type for an avatar by checking its leading bytes first and its file name second.
 */
package dev.ipf.whitenoise.android.ui.profile

private val extensionMimeTypes = mapOf(
    "png" to "image/png",
    "jpg" to "image/jpeg",
    "jpeg" to "image/jpeg",
    "gif" to "image/gif",
    "webp" to "image/webp",
)

/** The avatar's image type from the bytes' signature, else from the file name, else JPEG. */
internal fun avatarViewerMimeType(bytes: ByteArray, fileName: String): String {
    // The size check comes first, so a short or empty array matches no signature and falls through
    // to the file name.
    fun startsWith(offset: Int, vararg signature: Int) =
        bytes.size >= offset + signature.size && signature.indices.all { bytes[offset + it] == signature[it].toByte() }
    return when {
        startsWith(0, 0x89, 'P'.code, 'N'.code, 'G'.code) -> "image/png"
        startsWith(0, 0xFF, 0xD8, 0xFF) -> "image/jpeg"
        startsWith(0, 'G'.code, 'I'.code, 'F'.code, '8'.code) -> "image/gif"
        // WebP needs two matches: RIFF at offset 0 and WEBP at offset 8.
        startsWith(0, 'R'.code, 'I'.code, 'F'.code, 'F'.code) && startsWith(8, 'W'.code, 'E'.code, 'B'.code, 'P'.code) -> "image/webp"
        else -> extensionMimeTypes[fileName.substringAfterLast('.', "").lowercase()] ?: "image/jpeg"
    }
}
