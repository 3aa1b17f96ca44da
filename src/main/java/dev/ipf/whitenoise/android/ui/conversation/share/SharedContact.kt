package dev.ipf.whitenoise.android.ui.conversation.share

/** A contact picked to share: its name, phone numbers and emails. */
data class SharedContact(val name: String, val phoneNumbers: List<String>, val emails: List<String>) {
    /** No usable field at all. */
    val isEmpty: Boolean
        get() = name.isBlank() && phoneNumbers.isEmpty() && emails.isEmpty()

    /** The text that the contact is sent as: the name, then one line for each number and email. */
    fun toShareText(): String = (listOf("👤 ${name.trim()}") + phoneNumbers + emails).joinToString("\n")
}
