/*
 * Draws the conversation's message rows and the overlays they open: the long-press action menu
 * with quick reactions, and a bottom reaction sheet that lists who reacted or shows an emoji
 * picker. These composables hold no state of their own, and every choice goes out through a
 * callback. The caller decides what is shown, for example through customizing on ReactionSheet or
 * a null onDelete on the menu. MessageRow draws actionMenu in the same Box as the bubble.
 * BelowAnchorPositionProvider keeps a popup below its anchor. quickReactions fills the menu's
 * first row and pickerEmojis fills the sheet's picker grid.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import dev.ipf.marmotkit.MediaAttachmentReferenceFfi
import dev.ipf.whitenoise.android.R
import dev.ipf.whitenoise.android.state.ReactionParticipant
import dev.ipf.whitenoise.android.state.TimelineMessage
import dev.ipf.whitenoise.android.ui.EmojiEntry
import dev.ipf.whitenoise.android.ui.common.selectionRowIcon
import dev.ipf.whitenoise.android.ui.conversation.composer.ComposerBarPointerHandler

/**
 * The six quick reactions are shown in this order in the menu's first row.
 */
internal val quickReactions = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/**
 * Each entry pairs an emoji with the name used as its click label; ReactionSheet lays them out six
 * per row, so these twelve fill two rows.
 */
internal val pickerEmojis = listOf(
    EmojiEntry("😀", "grinning face"), EmojiEntry("😊", "smiling face"), EmojiEntry("😍", "heart eyes"),
    EmojiEntry("🤔", "thinking face"), EmojiEntry("😎", "sunglasses"), EmojiEntry("😡", "angry face"),
    EmojiEntry("🎉", "party popper"), EmojiEntry("🔥", "fire"), EmojiEntry("👏", "clapping hands"),
    EmojiEntry("👀", "eyes"), EmojiEntry("✅", "check mark"), EmojiEntry("💯", "hundred points"),
)

/** Places a message's action menu below the message, kept inside the window. */
internal object BelowAnchorPositionProvider : PopupPositionProvider {
    // Each coordinate is clamped into the window, and maxOf keeps the upper bound at 0 or more
    // when the popup is larger than the window, because coerceIn throws when the maximum is below
    // the minimum. Example: with a window width of 400, a popup width of 300 and an anchor left
    // edge at 150, x becomes 100. With a window height of 1000, a popup height of 200 and an
    // anchor bottom at 900, y becomes 800, so the popup covers part of the anchor instead of
    // leaving the window. layoutDirection is not used.
    override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize) =
        IntOffset(
            anchorBounds.left.coerceIn(0, maxOf(0, windowSize.width - popupContentSize.width)),
            anchorBounds.bottom.coerceIn(0, maxOf(0, windowSize.height - popupContentSize.height)),
        )
}

/** A group system message: centered, apart from the members' messages. */
@Composable
internal fun GroupSystemRow(text: String) {
    // Full width with centered text puts the notice in the middle of the timeline.
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(8.dp),
    )
}

/**
 * One member's message: author, text, attachments and reactions. [selected] is null outside
 * selection mode. [actionMenu] is drawn anchored to the row.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageRow(
    message: TimelineMessage,
    displayedBody: String,
    selected: Boolean?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onOpenAttachment: (Int, MediaAttachmentReferenceFfi) -> Unit,
    onOpenReactions: () -> Unit,
    actionMenu: @Composable () -> Unit,
) {
    val record = message.record
    // The whole row takes clicks and long clicks, so a tap beside the bubble counts too. Own
    // messages line up at the end side and others' messages at the start side.
    Row(
        Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onLongClick).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (record.isMine) Arrangement.End else Arrangement.Start,
    ) {
        // Null hides the selection icon; true or false picks which icon is shown.
        if (selected != null) Icon(selectionRowIcon(selected), contentDescription = null)
        // The Box gives actionMenu the bubble as its parent, so the menu is anchored to the bubble
        // and not to the full-width row.
        Box {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = if (record.isMine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                modifier = Modifier.widthIn(max = 280.dp),
            ) {
                Column(Modifier.padding(8.dp)) {
                    // Only other members' messages show the author name.
                    if (!record.isMine) Text(record.authorName, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                    // An empty body, such as a message with only attachments, leaves out the text
                    // line.
                    if (displayedBody.isNotEmpty()) Text(displayedBody)
                    // Each attachment is its own tappable line, and its index in the list is
                    // passed along with the reference.
                    record.mediaAttachments.forEachIndexed { index, ref ->
                        Text("📎 ${ref.fileName}", color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable { onOpenAttachment(index, ref) })
                    }
                    if (record.reactions.isNotEmpty()) {
                        Text(
                            record.reactions.groupingBy { it.emoji }.eachCount().entries.joinToString("  ") { "${it.key} ${it.value}" },
                            modifier = Modifier.clickable(onClick = onOpenReactions),
                        )
                    }
                }
            }
            actionMenu()
        }
    }
}

/** The long-press menu's content: quick reactions, the emoji picker, then the actions. */
@Composable
internal fun MessageActionMenu(
    onReact: (String) -> Unit,
    onOpenEmojiPicker: () -> Unit,
    onCopy: () -> Unit,
    onSelect: () -> Unit,
    onDelete: (() -> Unit)?,
) {
    Surface(shape = RoundedCornerShape(12.dp), shadowElevation = 4.dp, tonalElevation = 2.dp) {
        Column(Modifier.padding(4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A tapped quick reaction passes its emoji string straight to onReact.
                quickReactions.forEach { Text(it, Modifier.clickable { onReact(it) }.padding(8.dp)) }
                IconButton(onClick = onOpenEmojiPicker, content = ComposableSingletonsMessageActions.openEmojiPickerIcon)
            }
            MenuEntry(ComposableSingletonsMessageActions.contentCopyIcon, stringResource(R.string.copy), onCopy)
            MenuEntry(ComposableSingletonsMessageActions.checkCircleIcon, stringResource(R.string.select), onSelect)
            // A null onDelete leaves out the delete entry entirely.
            if (onDelete != null) MenuEntry(ComposableSingletonsMessageActions.deleteIcon, stringResource(R.string.delete), onDelete)
        }
    }
}

@Composable
private fun MenuEntry(icon: @Composable () -> Unit, label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded area takes the tap.
    Row(Modifier.clickable(onClick = onClick).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        icon()
        Text(label, Modifier.padding(start = 12.dp))
    }
}

/**
 * The reaction sheet over the chat: who reacted with what (the user's own entries remove the
 * reaction), or, while [customizing], the emoji picker. A tap outside closes it.
 */
@Composable
internal fun ReactionSheet(
    participants: List<ReactionParticipant>,
    customizing: Boolean,
    onToggle: (String) -> Unit,
    onOpenEmojiPicker: () -> Unit,
    onCloseCustomize: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The dimmed backdrop covers the screen, and a tap on it dismisses the sheet.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).clickable(onClick = onDismiss)) {
        Surface(Modifier.fillMaxWidth().align(Alignment.BottomCenter).pointerInput(Unit, ComposerBarPointerHandler), tonalElevation = 2.dp) {
            Column(Modifier.padding(16.dp)) {
                if (customizing) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.open_emoji_picker), Modifier.weight(1f))
                        Text(stringResource(R.string.close), Modifier.clickable(onClick = onCloseCustomize).padding(8.dp))
                    }
                    // chunked(6) splits the picker into rows of six. A tapped emoji goes to
                    // onToggle, the same callback the participant rows use.
                    pickerEmojis.chunked(6).forEach { row ->
                        Row { row.forEach { Text(it.emoji, Modifier.clickable(onClickLabel = it.name) { onToggle(it.emoji) }.padding(8.dp)) } }
                    }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.reactions), Modifier.weight(1f))
                        IconButton(onClick = onOpenEmojiPicker, content = ComposableSingletonsMessageActions.openEmojiPickerIcon)
                    }
                    participants.forEach { participant ->
                        Row(
                            Modifier.fillMaxWidth().clickable(enabled = participant.isMine) { onToggle(participant.emoji) }.padding(vertical = 8.dp),
                        ) {
                            Text(participant.emoji)
                            Text(participant.name, Modifier.padding(start = 12.dp).weight(1f))
                            if (participant.isMine) Text(stringResource(R.string.tap_to_remove), style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
    }
}
