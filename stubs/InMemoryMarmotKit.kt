/*
 * STAND-IN: the native messaging core (the library behind dev.ipf.marmotkit) can't be had here.
 * This in-memory replacement keeps each group's messages, reactions, deletions, attachment bytes
 * and picture, and does the core's work on them. The peer* members play the other members of a
 * group; only runs and tests call them.
 */
package dev.ipf.marmotkit

import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

class InMemoryMarmotKit(private val accountName: String, groupIdHexes: Collection<String>) : MarmotKitInterface {
    private class Group {
        val messages = mutableListOf<AppMessageRecordFfi>()
        val blobs = mutableMapOf<String, ByteArray>()
        var picture: ByteArray? = null
        val listeners = CopyOnWriteArrayList<(AppMessageRecordFfi) -> Unit>()
    }

    private val groups = groupIdHexes.associateWith { Group() }
    private var sequence = 0L

    private fun group(groupIdHex: String) = groups[groupIdHex] ?: throw MarmotKitException.UnknownGroup(groupIdHex)

    private fun indexOf(group: Group, groupIdHex: String, messageIdHex: String): Int =
        group.messages.indexOfFirst { it.messageIdHex == messageIdHex }
            .takeIf { it >= 0 } ?: throw MarmotKitException.Runtime("no message $messageIdHex in $groupIdHex")

    private fun sha256Hex(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Stores the message with a new id and its attachments' bytes by reference. */
    private fun append(
        groupIdHex: String,
        authorName: String,
        kind: AppMessageKindFfi,
        content: String,
        target: String?,
        attachments: List<MessageDraftAttachmentFfi>,
    ): AppMessageRecordFfi {
        val group = group(groupIdHex)
        val refs = attachments.map { attachment ->
            sha256Hex(attachment.plaintext).also { group.blobs[it] = attachment.plaintext }
                .let { MediaAttachmentReferenceFfi(it, attachment.fileName, attachment.mediaType) }
        }
        val id = sha256Hex("$groupIdHex/$authorName/${sequence++}/$content".toByteArray())
        val record = AppMessageRecordFfi(
            id, groupIdHex, authorName, authorName == accountName, kind, content, target, refs, emptyList(),
            System.currentTimeMillis(),
        )
        group.messages.add(record)
        return record
    }

    private fun deliver(record: AppMessageRecordFfi): AppMessageRecordFfi {
        group(record.groupIdHex).listeners.forEach { it(record) }
        return record
    }

    @Synchronized
    override fun groupMessages(groupIdHex: String, beforeMessageIdHex: String?, limit: UInt): List<AppMessageRecordFfi> {
        val group = group(groupIdHex)
        val end = beforeMessageIdHex?.let { indexOf(group, groupIdHex, it) } ?: group.messages.size
        return group.messages.subList(maxOf(0, end - limit.toInt()), end).toList()
    }

    @Synchronized
    override fun sendMessage(draft: MessageDraftFfi): AppMessageRecordFfi {
        if (draft.content.isBlank() && draft.mediaAttachments.isEmpty()) {
            throw MarmotKitException.InvalidMessageDraft("a message needs text or an attachment")
        }
        return append(draft.groupIdHex, accountName, AppMessageKindFfi.CHAT, draft.content, null, draft.mediaAttachments)
    }

    @Synchronized
    override fun toggleReaction(groupIdHex: String, messageIdHex: String, emoji: String): AppMessageRecordFfi {
        val group = group(groupIdHex)
        val index = indexOf(group, groupIdHex, messageIdHex)
        val record = group.messages[index]
        val mine = record.reactions.filter { it.isMine && it.emoji == emoji }
        val reactions = if (mine.isEmpty()) record.reactions + MessageReactionFfi(emoji, accountName, true) else record.reactions - mine.toSet()
        return record.copy(reactions = reactions).also { group.messages[index] = it }
    }

    @Synchronized
    override fun deleteMessage(groupIdHex: String, messageIdHex: String) {
        val group = group(groupIdHex)
        val index = indexOf(group, groupIdHex, messageIdHex)
        if (!group.messages[index].isMine) throw MarmotKitException.NotAdmin(groupIdHex, accountName)
        group.messages.removeAt(index)
        group.messages.removeAll { it.targetMessageIdHex == messageIdHex }
    }

    @Synchronized
    override fun attachmentBytes(groupIdHex: String, reference: MediaAttachmentReferenceFfi): ByteArray =
        group(groupIdHex).blobs[reference.id] ?: throw MarmotKitException.Io("no attachment ${reference.id}")

    @Synchronized
    override fun groupPicture(groupIdHex: String): ByteArray? = group(groupIdHex).picture

    override fun subscribeGroupMessages(groupIdHex: String, listener: (AppMessageRecordFfi) -> Unit): AutoCloseable {
        val listeners = group(groupIdHex).listeners
        listeners.add(listener)
        return AutoCloseable { listeners.remove(listener) }
    }

    /** Another member sends a message, with an attachment's bytes when given. */
    fun peerSend(groupIdHex: String, authorName: String, content: String, attachment: MessageDraftAttachmentFfi? = null) =
        deliver(synchronized(this) { append(groupIdHex, authorName, AppMessageKindFfi.CHAT, content, null, listOfNotNull(attachment)) })

    /** Another member edits one of their messages. */
    fun peerEdit(groupIdHex: String, authorName: String, messageIdHex: String, content: String) =
        deliver(synchronized(this) { append(groupIdHex, authorName, AppMessageKindFfi.EDIT, content, messageIdHex, emptyList()) })

    /** Another member sets the group's picture, which the group tells as a system message. */
    fun peerSetGroupPicture(groupIdHex: String, authorName: String, picture: ByteArray) = deliver(
        synchronized(this) {
            group(groupIdHex).picture = picture
            append(groupIdHex, authorName, AppMessageKindFfi.GROUP_SYSTEM, "$authorName changed the group picture", null, emptyList())
        },
    )
}
