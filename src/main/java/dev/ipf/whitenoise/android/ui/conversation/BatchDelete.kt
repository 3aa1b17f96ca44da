package dev.ipf.whitenoise.android.ui.conversation

/** One message chosen in selection mode. */
data class BatchMessageSelection(val messageId: String, val isMine: Boolean)

enum class BatchDeleteScope {
    /** A local hide alone. */
    FOR_ME,
    /** Deleted for every member, then hidden here for each that succeeded. */
    FOR_EVERYONE,
}

data class BatchDeleteResult(val attempted: Int, val succeeded: Int)

/**
 * Deletes each selected message in [scope]: for me through [onSucceeded] alone; for everyone
 * through [action], then [onSucceeded] for each message that [action] deleted.
 */
suspend fun executeBatchDelete(
    selections: List<BatchMessageSelection>,
    scope: BatchDeleteScope,
    action: suspend (String) -> Boolean,
    onSucceeded: (String) -> Boolean,
): BatchDeleteResult {
    val succeeded = selections.count { selection ->
        when (scope) {
            BatchDeleteScope.FOR_ME -> onSucceeded(selection.messageId)
            BatchDeleteScope.FOR_EVERYONE -> action(selection.messageId).also { if (it) onSucceeded(selection.messageId) }
        }
    }
    return BatchDeleteResult(attempted = selections.size, succeeded = succeeded)
}
