/*
 * Reads a picked contact from the contacts provider. One query on the picked URI gives the contact
 * id and display name, and that id then selects phone numbers and email addresses from their own
 * data tables. Any exception along the way becomes null through runCatching.
 */
package dev.ipf.whitenoise.android.ui.conversation

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import dev.ipf.whitenoise.android.ui.conversation.share.SharedContact

/** Reads the picked contact's name, phone numbers and emails; null when it can't be read. */
fun readSharedContact(context: Context, uri: Uri): SharedContact? = runCatching {
    val resolver = context.contentResolver
    val (id, name) = resolver.query(uri, arrayOf(Contacts._ID, Contacts.DISPLAY_NAME), null, null, null)?.use {
        // Columns 0 and 1 follow the projection order. An empty or null cursor makes the whole
        // function return null, and a null name becomes an empty string.
        if (it.moveToFirst()) it.getString(0) to it.getString(1).orEmpty() else null
    } ?: return null
    fun values(table: Uri, column: String, contactIdColumn: String): List<String> =
        resolver.query(table, arrayOf(column), "$contactIdColumn = ?", arrayOf(id), null)?.use {
            // Null and blank values are skipped, and a null cursor gives an empty list.
            buildList { while (it.moveToNext()) it.getString(0)?.takeIf(String::isNotBlank)?.let(::add) }
        }.orEmpty()
    SharedContact(name, values(Phone.CONTENT_URI, Phone.NUMBER, Phone.CONTACT_ID), values(Email.CONTENT_URI, Email.ADDRESS, Email.CONTACT_ID))
}.getOrNull()
