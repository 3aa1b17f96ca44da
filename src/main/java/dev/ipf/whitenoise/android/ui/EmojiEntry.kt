package dev.ipf.whitenoise.android.ui

/** One emoji of the picker, with the name it is found by. */
data class EmojiEntry(val emoji: String, val name: String)
