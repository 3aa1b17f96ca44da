package dev.ipf.whitenoise.android.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.ipf.marmotkit.AppMessageRecordFfi
import dev.ipf.marmotkit.MarmotKitException
import dev.ipf.marmotkit.MediaAttachmentReferenceFfi
import dev.ipf.marmotkit.MessageDraftFfi
import dev.ipf.whitenoise.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One group's conversation: its timeline, loaded from the core a page at a time, and what the
 * user does to it. Core calls run on the IO dispatcher; state changes on the main thread.
 */
class ConversationController(
    private val appState: WhiteNoiseAppState,
    val groupIdHex: String,
) {
    private val core = appState.core
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Oldest first; locally hidden messages are left out. */
    val timeline = mutableStateListOf<TimelineMessage>()
    var hasMoreBefore by mutableStateOf(true)
        private set
    private var loadingOlder by mutableStateOf(false)
    /**
     * Bytes of the user's own uploads by "messageId/attachmentIndex". Nothing in this app attaches
     * media, so it stays empty here; [attachmentBytes] and [clearRetainedUploads] serve its callers.
     */
    private val retainedUploads = mutableMapOf<String, ByteArray>()

    init {
        loadOlder()
    }

    fun isLoadingOlder() = loadingOlder

    /** Loads the page of messages before the oldest one shown. */
    fun loadOlder() {
        if (loadingOlder || !hasMoreBefore) return
        loadingOlder = true
        scope.launch {
            try {
                val page = withContext(Dispatchers.IO) { core.groupMessages(groupIdHex, timeline.firstOrNull()?.id, PAGE_SIZE) }
                timeline.addAll(0, page.filter { it.messageIdHex !in appState.hiddenMessageIds }.map(::toTimelineMessage))
                hasMoreBefore = page.size == PAGE_SIZE.toInt()
            } catch (e: MarmotKitException) {
                appState.present(R.string.messages_load_failed, isError = true)
            } finally {
                loadingOlder = false
            }
        }
    }

    /** Starts putting messages from other members into the timeline; the result stops it. */
    fun observeNewMessages(): () -> Unit {
        val subscription = core.subscribeGroupMessages(groupIdHex) { record -> scope.launch { upsert(record) } }
        return subscription::close
    }

    /** Sends [text]; once the core accepts it, it joins the timeline and [onAccepted] runs. */
    suspend fun send(text: String, onAccepted: () -> Unit) {
        val now = System.currentTimeMillis()
        val draft = MessageDraftFfi(groupIdHex, text, null, emptyList(), now, now)
        val record = try {
            withContext(Dispatchers.IO) { core.sendMessage(draft) }
        } catch (e: MarmotKitException) {
            appState.present(R.string.message_not_sent, isError = true)
            return
        }
        upsert(record)
        onAccepted()
    }

    suspend fun toggleReaction(emoji: String, record: AppMessageRecordFfi) {
        try {
            upsert(withContext(Dispatchers.IO) { core.toggleReaction(groupIdHex, record.messageIdHex, emoji) })
        } catch (e: MarmotKitException) {
            appState.present(R.string.reaction_failed, isError = true)
        }
    }

    /** Hides [record] on this device when [localOnly], else deletes it for everyone; true when done. */
    suspend fun deleteMessage(record: AppMessageRecordFfi, localOnly: Boolean): Boolean =
        if (localOnly) {
            hideMessageForMe(record.messageIdHex)
            true
        } else {
            runCatching { deleteMessageForEveryone(record.messageIdHex) }.isSuccess
        }

    /** Deletes one of the user's messages for every member; throws when the core refuses. */
    suspend fun deleteMessageForEveryone(messageId: String) {
        withContext(Dispatchers.IO) { core.deleteMessage(groupIdHex, messageId) }
        timeline.removeAll { it.id == messageId || it.record.targetMessageIdHex == messageId }
    }

    /** Hides a message on this device alone. */
    fun hideMessageForMe(messageId: String) {
        appState.hiddenMessageIds.add(messageId)
        timeline.removeAll { it.id == messageId }
    }

    /** The attachment's bytes: the retained upload where [owned] and still held, else the core's. */
    suspend fun attachmentBytes(msgId: String, attachmentIndex: Int, ref: MediaAttachmentReferenceFfi, owned: Boolean): ByteArray =
        retainedUploads["$msgId/$attachmentIndex"]?.takeIf { owned }
            ?: withContext(Dispatchers.IO) { core.attachmentBytes(groupIdHex, ref) }

    suspend fun groupPicture(): ByteArray? = withContext(Dispatchers.IO) { core.groupPicture(groupIdHex) }

    fun clearRetainedUploads() {
        retainedUploads.clear()
    }

    /** Stops all of the controller's work. */
    fun onCleared() {
        scope.cancel()
    }

    private fun upsert(record: AppMessageRecordFfi) {
        if (record.messageIdHex in appState.hiddenMessageIds) return
        val index = timeline.indexOfFirst { it.id == record.messageIdHex }
        if (index >= 0) timeline[index] = toTimelineMessage(record) else timeline.add(toTimelineMessage(record))
    }

    private fun toTimelineMessage(record: AppMessageRecordFfi) = TimelineMessage(record.messageIdHex, record)

    private companion object {
        const val PAGE_SIZE = 30u
    }
}
