package dev.ipf.whitenoise.android.state

/** Which delete actions are available for a message. */
data class MessageDeleteCapability(
    val canDeleteForMe: Boolean,
    val canDeleteForEveryone: Boolean,
) {
    /**
     * True when either action is allowed; false only when both flags are false.
     */
    val canDeleteAtAll: Boolean
        get() = canDeleteForMe || canDeleteForEveryone
}
