/*
 * Saves media bytes to the device gallery or hands them to other apps. Image and video saves share
 * one helper that first inserts a MediaStore row and then writes the bytes into it. Sharing copies
 * the bytes into a cache subfolder, exposes the file through a FileProvider and opens the system
 * chooser. Shared files stay in that folder until clearMediaTempFiles deletes it.
 */
package dev.ipf.whitenoise.android.ui.conversation.media

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

private const val SHARED_MEDIA_DIR = "shared_media"

fun saveImageToGallery(context: Context, bytes: ByteArray, fileName: String, mimeType: String): Boolean =
    saveToGallery(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bytes, fileName, mimeType)

fun saveVideoToGallery(context: Context, bytes: ByteArray, fileName: String, mimeType: String): Boolean =
    saveToGallery(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bytes, fileName, mimeType)

/** Inserts the file into the MediaStore [collection] and writes its bytes; false on any failure. */
private fun saveToGallery(context: Context, collection: android.net.Uri, bytes: ByteArray, fileName: String, mimeType: String): Boolean {
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
    }
    val uri = runCatching { resolver.insert(collection, values) }.getOrNull() ?: return false
    // True only when an output stream opened and the write did not throw; a null stream counts as
    // failure.
    val written = runCatching { resolver.openOutputStream(uri)?.use { it.write(bytes) } != null }.getOrDefault(false)
    // On failure the inserted row is deleted so no empty entry is left in the collection, and any
    // error from that delete is ignored.
    if (!written) runCatching { resolver.delete(uri, null, null) }
    return written
}

/** Writes the bytes to a temporary file under the cache and offers it through the system chooser. */
fun shareImage(context: Context, bytes: ByteArray, fileName: String, mimeType: String) {
    // File(fileName).name keeps only the last path segment, so "a/b.jpg" is written as b.jpg
    // inside the folder. A later share with the same name overwrites the earlier file.
    val file = File(File(context.cacheDir, SHARED_MEDIA_DIR).apply { mkdirs() }, File(fileName).name)
    file.writeBytes(bytes)
    // getUriForFile throws when no provider with this authority covers the file's folder.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND)
        .setType(mimeType)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // FLAG_ACTIVITY_NEW_TASK is added so the chooser can be started from a context that is not an
    // activity.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Removes the temporary files that sharing wrote. */
fun clearMediaTempFiles(context: Context) {
    File(context.cacheDir, SHARED_MEDIA_DIR).deleteRecursively()
}
