/*
 * Holds ready-made composable lambdas for message actions: an emoji-picker icon with a localized
 * description, eight 20 dp icons with no description, and a section header meant for a lazy list.
 * Each value is built once, when the object is first accessed, so every use shares the same lambda
 * instance instead of creating a new one on each recomposition.
 */
package dev.ipf.whitenoise.android.ui.conversation.messages

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import dev.ipf.whitenoise.android.R
import dev.ipf.whitenoise.android.ui.chats.newchat.SectionHeader

internal object ComposableSingletonsMessageActions {
    /**
     * This is the only icon here with a content description, read from string resources during
     * composition so it follows the current locale. It has no size modifier, so it keeps Icon's
     * default size rather than the 20 dp used by the other icons.
     */
    internal val openEmojiPickerIcon =
        @Composable {
            Icon(
                imageVector = Icons.Default.EmojiEmotions,
                contentDescription = stringResource(R.string.open_emoji_picker),
            )
        }

    /**
     * The AutoMirrored vector flips horizontally in right-to-left layouts. A null
     * contentDescription marks the icon as decorative, so accessibility services skip it. The
     * icons below follow the same pattern.
     */
    internal val replyIcon =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Reply,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }

    internal val editIcon =
        @Composable {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }

    internal val checkCircleIcon =
        @Composable {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }

    internal val textFieldsIcon =
        @Composable {
            Icon(
                imageVector = Icons.Default.TextFields,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }

    internal val contentCopyIcon =
        @Composable {
            Icon(
                imageVector = Icons.Default.ContentCopy,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }

    /**
     * Like replyIcon, this uses the AutoMirrored variant, so the arrow points the other way in
     * right-to-left layouts.
     */
    internal val forwardIcon =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Forward,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }

    internal val infoIcon =
        @Composable {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }

    internal val deleteIcon =
        @Composable {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }

    /**
     * The explicit LazyItemScope receiver type lets this lambda be passed where a lazy list item's
     * content is expected. The body never uses the scope.
     */
    internal val recentChatsHeader: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // The header text is looked up from resources on each composition, so it reflects the
            // current locale.
            SectionHeader(stringResource(R.string.recent_chats))
        }
}
